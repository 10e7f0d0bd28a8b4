/*
 * Posted by VoidPaymentResultHandler when no payment gateway device is loaded; it resumes
 * doVoid_Internal with skipPaymentVoid.
 */
package com.selvorix.pos.helpers;

public class ProcessVoidNoGatewayRunnable implements Runnable {
    public final VoidPaymentResultHandler outer;

    public ProcessVoidNoGatewayRunnable(final VoidPaymentResultHandler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.outer.doVoid_Internal(this.outer.outer.skipPaymentVoid);
    }
}
