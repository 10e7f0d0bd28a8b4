/*
 * Asks the user in a non-modal question, on the ticket view's context, whether to retry a failed
 * save-and-unlock. The answer goes to a SaveAndUnlockRetryDialogListener that holds this runnable,
 * so the retry path can reach the handler.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class SaveAndUnlockFailureRunnable implements Runnable {
    public final SaveAndUnlockCompletedHandler handler;

    public SaveAndUnlockFailureRunnable(SaveAndUnlockCompletedHandler pHandler) {
        this.handler = pHandler;
    }

    @Override
    public void run() {
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.fallo_guardando_reintentar), handler.ticketView.context, new SaveAndUnlockRetryDialogListener(this));
    }
}
