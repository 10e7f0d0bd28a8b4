/*
 * Posted from VoidPaymentResultHandler's reprint callback once the gateway library answers; it
 * resumes doVoid_Internal with skipPaymentVoid.
 */
package com.selvorix.pos.helpers;

public class ProcessVoidAfterReprintRunnable implements Runnable {
    public final VoidPaymentResultHandler outer;

    public ProcessVoidAfterReprintRunnable(final VoidPaymentResultHandler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.outer.doVoid_Internal(this.outer.outer.skipPaymentVoid);
    }
}
