/*
 * After a failed unlock save, shows a non-modal retry question on the ticket view's context. The
 * answer goes to an UnlockSaveRetryDialogListener that keeps this runnable, and through it the
 * handler with the unlock arguments.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class UnlockSaveFailureRunnable implements Runnable {
    public final UnlockSaveCompletedHandler handler;

    public UnlockSaveFailureRunnable(UnlockSaveCompletedHandler pHandler) {
        this.handler = pHandler;
    }

    @Override
    public void run() {
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.fallo_guardando_reintentar), handler.ticketView.context, new UnlockSaveRetryDialogListener(this));
    }
}
