/*
 * Same result handling as FinalStageCallback, used when the user chose to continue without
 * clearing data; the caller's callback sits two links up, on TerminalCompanyCallback. Failure
 * outside batch-based mode shows the no-license alert before reporting false, and in batch-based
 * mode failure is reported as true.
 */
package com.selvorix.pos.cloud;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class NeutralFinalStageCallback implements pCompanyAndStorePageSelectCompanyActivity.ISelectCompanyCallback {
    public final ClearDataDialogResult enclosing;

    public NeutralFinalStageCallback(ClearDataDialogResult enclosing) {
        this.enclosing = enclosing;
    }

    @Override
    public void completed(boolean b) {
        if (!b) {
            if (!psCommon.currentPragma.isBatchBased) {
                // completed(false) waits until the alert is dismissed, so the caller hears nothing
                // until then.
                pMessage.ShowMessage(enclosing.enclosing.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.COMPANY_WITHOUT_LICENSE), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                    @Override
                    public void MessageCallback() {
                        if (enclosing.enclosing.callback != null) enclosing.enclosing.callback.completed(false);
                    }
                });
            } else {
                // En el modo solo batches, vamos a aceptar la seleccionen aunque no pertenezca a una licencia
                if (enclosing.enclosing.callback != null) enclosing.enclosing.callback.completed(true);
            }
        } else {
            if (enclosing.enclosing.callback != null) enclosing.enclosing.callback.completed(b);
        }
    }
}
