package com.selvorix.pos;

/**
 * After a fast payment completes, only the payment-in-progress flag is reset, whatever the outcome.
 */
public class FastPaymentCompletedListener implements com.selvorix.pos.PaymentCallback
{
    public final FastPaymentStarter starter;

    public FastPaymentCompletedListener(final FastPaymentStarter starter)
    {
        this.starter = starter;
    }

    @Override
    public void completed(boolean ok) {
        pPayment.setPaymentInProgress(starter.listener.payment,false);
    }
}
