/*
 * Posted to the main looper by VoidPaymentResultHandler after the GenericPrint voucher step; it
 * resumes doVoid_Internal with the screen's skipPaymentVoid flag.
 */
package com.selvorix.pos.helpers;

public class ProcessVoidAfterPrintRunnable implements Runnable {
    public final VoidPaymentResultHandler outer;

    public ProcessVoidAfterPrintRunnable(final VoidPaymentResultHandler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.outer.doVoid_Internal(this.outer.outer.skipPaymentVoid);
    }
}
