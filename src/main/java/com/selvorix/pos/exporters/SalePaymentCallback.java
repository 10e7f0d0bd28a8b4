/*
 * Carries one sale's amount, gratuity, reference and caller callback across the gateway init step.
 * When sendInit_internal reports success through the String onResult, a SalePaymentRunnable is
 * started on a new thread stored in the exporter's CURRENT_PROCESS. Otherwise the init message is
 * forwarded as a failure with code 0.
 */
package com.selvorix.pos.exporters;

import com.selvorix.pos.exporters.cExporterCOMERCIAITOS.PaymentResponse;
import com.selvorix.pos.exporters.cExporterCOMERCIAITOS.ResponseCallback;

public class SalePaymentCallback implements ResponseCallback {
    public final double amount;
    public final Double gratuity;
    public final ResponseCallback callback;
    public final String reference;
    public final cExporterCOMERCIAITOS exporter;


    public SalePaymentCallback(final cExporterCOMERCIAITOS exporter, final double amount, final Double gratuity, final ResponseCallback callback, final String reference) {
        this.exporter = exporter;
        this.amount = amount;
        this.gratuity = gratuity;
        this.callback = callback;
        this.reference = reference;
    }

    /**
     * The init step never calls this overload, so it has an empty body.
     */
    @Override
    public void onResult(int resultCode, boolean withTicket, PaymentResponse response) { }

    @Override
    public void onResult(int resultCode, boolean withTicket, final String initMessage) {
        if (withTicket) {
            exporter.CURRENT_PROCESS = new Thread(new SalePaymentRunnable(this));
            exporter.CURRENT_PROCESS.start();
        } else exporter.SendResponseCallback(callback, true, 0, false, initMessage);
    }
}
