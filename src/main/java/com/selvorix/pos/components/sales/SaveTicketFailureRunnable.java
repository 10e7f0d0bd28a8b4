/*
 * Runs on the main thread after a failed ticket save. It raises a non-modal retry question on the
 * ticket view's context. The answer goes to a SaveTicketRetryDialogListener, which keeps this
 * runnable so later steps can reach the handler's view and listener.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class SaveTicketFailureRunnable implements Runnable {
    public final SaveTicketCompletedHandler handler;

    public SaveTicketFailureRunnable(SaveTicketCompletedHandler pHandler) {
        this.handler = pHandler;
    }

    @Override
    public void run() {
        // en caso de error mostramos un dialogo al usuario
        pQuestion.RunNoModal(
                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.fallo_guardando_reintentar),
                handler.ticketView.context,
                new SaveTicketRetryDialogListener(this)
        );
    }
}
