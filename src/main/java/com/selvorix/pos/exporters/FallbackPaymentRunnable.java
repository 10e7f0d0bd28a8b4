package com.selvorix.pos.exporters;

/**
 * Deferred task that starts the reversal check rather than the status check, for the same
 * operation.
 */
public class FallbackPaymentRunnable implements Runnable {
    public final cExporterADYEN this$0;
    public final int val$code;
    public final cExporterADYEN.ResponseCallback val$nextCallback;
    public final String val$reference;
    public final String val$secret;

    public FallbackPaymentRunnable(cExporterADYEN this$0, int i, String str, String str2, cExporterADYEN.ResponseCallback responseCallback) {
        this.this$0 = this$0;
        this.val$code = i;
        this.val$reference = str;
        this.val$secret = str2;
        this.val$nextCallback = responseCallback;
    }

    @Override
    public void run() {
        this.this$0.startReversalCheckThread(this.val$code, this.val$reference, this.val$secret, this.val$nextCallback);
    }
}
