/*
 * A Runnable that starts the exporter's reversal-check thread with the stored code, reference,
 * secret and next callback. PaymentRetryRunnable does the same with the status-check thread. All
 * fields are final and set only by the constructor.
 */
package com.selvorix.pos.exporters;

public class FallbackPaymentRunnable implements Runnable {
    public final cExporterADYEN exporter;
    public final int code;
    public final cExporterADYEN.ResponseCallback nextCallback;
    public final String reference;
    public final String secret;

    public FallbackPaymentRunnable(cExporterADYEN exporter, int code, String reference, String secret, cExporterADYEN.ResponseCallback nextCallback) {
        this.exporter = exporter;
        this.code = code;
        this.reference = reference;
        this.secret = secret;
        this.nextCallback = nextCallback;
    }

    @Override
    public void run() {
        this.exporter.startReversalCheckThread(this.code, this.reference, this.secret, this.nextCallback);
    }
}
