/*
 * Cancels the payment on the PaymentTimeout's exporter using its context, then calls the optional
 * completion callback.
 */
package com.selvorix.pos.exporters.edr;

public class ReturnedPaymentCancel implements Runnable {
    public final PaymentTimeout owner;

    public ReturnedPaymentCancel(PaymentTimeout owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.doPaymentCancel(owner.context);
        if (owner.callback != null) owner.callback.onCompleted();
    }
}
