/*
 * Posted by SaveTicketCompletedHandler on syOK. It notifies the save listener on the main thread
 * and does nothing when no listener was given.
 */
package com.selvorix.pos.components.sales;

public class SaveTicketSuccessRunnable implements Runnable {
    public final SaveTicketCompletedHandler handler;

    public SaveTicketSuccessRunnable(SaveTicketCompletedHandler pHandler) {
        this.handler = pHandler;
    }

    @Override
    public void run() {
        // si existe un listener lo notificamos del exito
        if (this.handler.listener != null) {
            this.handler.listener.OnComplete();
        }
    }
}
