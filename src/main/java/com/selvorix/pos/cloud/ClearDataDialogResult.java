/*
 * Handles the three-way answer to the clear-data recommendation. OK asks a second confirmation,
 * answered through ClearDataConfirmResult; NEUTRAL skips clearing and goes straight to the final
 * selection stage, whose result NeutralFinalStageCallback handles.
 */
package com.selvorix.pos.cloud;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class ClearDataDialogResult implements pQuestion.OnDialogResult {
    public final TerminalCompanyCallback enclosing;

    public ClearDataDialogResult(TerminalCompanyCallback enclosing) {
        this.enclosing = enclosing;
    }

    @Override
    public void onResult(Object parent, pQuestion.DialogResult dialogResult) {
        if (dialogResult == pQuestion.DialogResult.OK) {

            pQuestion.RunNoModal(
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.FULL_CLEAR_RECOMMENDED_CONFIRM),
                    this.enclosing.context,
                    cCommon.getLanguageString(R.string.Borrar),
                    cCommon.getLanguageString(R.string.Cancelar),
                    new ClearDataConfirmResult(this));

        }

        // Any result other than OK and NEUTRAL ends the flow here without reaching the caller's
        // callback.
        if (dialogResult==pQuestion.DialogResult.NEUTRAL) {
            pCompanyAndStorePageSelectCompanyActivity.gotoSelectCompanyFinalStage(this.enclosing.favorite, new NeutralFinalStageCallback(this));
        }

    }
}
