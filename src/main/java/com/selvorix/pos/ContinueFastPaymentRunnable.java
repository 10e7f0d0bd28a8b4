/*
 * Posted to the main looper after the customer window closes successfully, it resumes fast payment
 * for the ticket held by the FastPaymentListener two links back.
 */
package com.selvorix.pos;

public class ContinueFastPaymentRunnable implements Runnable {

    public final ViewClientesCallback listener;

    @Override
    public void run() {
        this.listener.listener.park.showFastPaymentContinue(this.listener.listener.ticket);
    }

    public ContinueFastPaymentRunnable(ViewClientesCallback listener) {
        this.listener = listener;
    }
}
