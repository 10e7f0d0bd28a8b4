package com.selvorix.pos.exporters;

/**
 * Deferred task that restarts the status check with the same code, reference, secret and callback
 * it was built with.
 */
public class PaymentRetryRunnable implements Runnable {
    public final cExporterADYEN this$0;
    public final int val$code;
    public final cExporterADYEN.ResponseCallback val$nextCallback;
    public final String val$reference;
    public final String val$secret;

    public PaymentRetryRunnable(cExporterADYEN this$0, int i, String str, String str2, cExporterADYEN.ResponseCallback responseCallback) {
        this.this$0 = this$0;
        this.val$code = i;
        this.val$reference = str;
        this.val$secret = str2;
        this.val$nextCallback = responseCallback;
    }

    @Override
    public void run() {
        this.this$0.startStatusCheckThread(this.val$code, this.val$reference, this.val$secret, this.val$nextCallback);
    }
}
