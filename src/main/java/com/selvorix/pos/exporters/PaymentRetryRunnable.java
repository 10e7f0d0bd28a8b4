/*
 * A Runnable that starts the exporter's status-check thread with the stored code, reference,
 * secret and next callback, so the call can be handed to anything that runs a Runnable. The fields
 * are final and set only by the constructor.
 */
package com.selvorix.pos.exporters;

public class PaymentRetryRunnable implements Runnable {
    public final cExporterADYEN exporter;
    public final int code;
    public final cExporterADYEN.ResponseCallback nextCallback;
    public final String reference;
    public final String secret;

    public PaymentRetryRunnable(cExporterADYEN exporter, int code, String reference, String secret, cExporterADYEN.ResponseCallback nextCallback) {
        this.exporter = exporter;
        this.code = code;
        this.reference = reference;
        this.secret = secret;
        this.nextCallback = nextCallback;
    }

    @Override
    public void run() {
        this.exporter.startStatusCheckThread(this.code, this.reference, this.secret, this.nextCallback);
    }
}
