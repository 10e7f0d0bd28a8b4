/*
 * Runs on the main thread after the customer view closes and finalizes the ticket payment captured
 * by ReadyToFinalizeListener.
 */
package com.selvorix.pos;

public class FinalizePaymentRunnable implements Runnable
{
    public final ClientViewClosedCallback callback;

    public FinalizePaymentRunnable(final ClientViewClosedCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        pPayment.invokeFinalizePayment(callback.listener.payment, callback.listener.ticketPayment);
    }
}
