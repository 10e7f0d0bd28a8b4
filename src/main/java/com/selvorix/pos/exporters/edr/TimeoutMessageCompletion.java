/*
 * Runs after the timeout alert is closed. It cancels the payment through the PaymentTimeout's
 * exporter and context, then calls the callback if one was given.
 */
package com.selvorix.pos.exporters.edr;

public class TimeoutMessageCompletion implements Runnable {
    public final TimeoutMessageCallback owner;

    public TimeoutMessageCompletion(TimeoutMessageCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PaymentTimeout outer = owner.owner;
        outer.owner.doPaymentCancel(outer.context);
        if (outer.callback != null) outer.callback.onCompleted();
    }
}
