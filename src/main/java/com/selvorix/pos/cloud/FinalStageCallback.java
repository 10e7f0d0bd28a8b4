/*
 * Turns the final-stage result after a successful clear into the caller's answer, using the
 * callback held five enclosing links up, on TerminalCompanyCallback. Success passes straight
 * through; failure shows a no-license alert and then reports false, except in batch-based mode,
 * where failure is reported as true.
 */
package com.selvorix.pos.cloud;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class FinalStageCallback implements pCompanyAndStorePageSelectCompanyActivity.ISelectCompanyCallback {
    public final ClearSuccessMessageCallback enclosing;

    public FinalStageCallback(ClearSuccessMessageCallback enclosing) {
        this.enclosing = enclosing;
    }

    @Override
    public void completed(boolean b) {
        if (!b) {
            // Example: b false and isBatchBased false gives the alert, then completed(false) once
            // it is dismissed; b false and isBatchBased true gives completed(true) with no
            // message.
            if (!psCommon.currentPragma.isBatchBased) {
                pMessage.ShowMessage(this.enclosing.enclosing.enclosing.enclosing.enclosing.context,
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.COMPANY_WITHOUT_LICENSE),
                        pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                if (enclosing.enclosing.enclosing.enclosing.enclosing.callback != null)
                                    enclosing.enclosing.enclosing.enclosing.enclosing.callback.completed(false);
                            }
                        });
            } else {
                // En el modo solo batches, vamos a aceptar la seleccionen aunque no pertenezca a una licencia
                if (enclosing.enclosing.enclosing.enclosing.enclosing.callback != null)
                    enclosing.enclosing.enclosing.enclosing.enclosing.callback.completed(true);
            }

        } else {
            // Here b is true, so this reports true; a null callback is skipped in every branch.
            if (enclosing.enclosing.enclosing.enclosing.enclosing.callback != null)
                enclosing.enclosing.enclosing.enclosing.enclosing.callback.completed(b);
        }
    }
}
