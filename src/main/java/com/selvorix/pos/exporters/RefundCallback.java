/*
 * Carries one refund's amount, reference and caller callback across the gateway init step.
 * sendInit_internal reports its outcome through the String onResult. On success a RefundRunnable
 * starts on a new thread kept in the exporter's CURRENT_PROCESS; otherwise the init message goes
 * to the caller as a failure with code 0.
 */
package com.selvorix.pos.exporters;

import com.selvorix.pos.exporters.cExporterCOMERCIAITOS.PaymentResponse;
import com.selvorix.pos.exporters.cExporterCOMERCIAITOS.ResponseCallback;

public class RefundCallback implements ResponseCallback {
    public final double amount;
    public final ResponseCallback callback;
    public final String reference;
    public final cExporterCOMERCIAITOS exporter;


    public RefundCallback(final cExporterCOMERCIAITOS exporter, final double amount, final ResponseCallback callback, final String reference) {
        this.exporter = exporter;
        this.amount = amount;
        this.callback = callback;
        this.reference = reference;
    }

    /**
     * The init step reports only through the String overload, so this overload is left empty.
     */
    @Override
    public void onResult(int resultCode, boolean withTicket, PaymentResponse response) { }

    @Override
    public void onResult(int resultCode, boolean withTicket, String initMessage) {
        if (withTicket) {
            exporter.CURRENT_PROCESS = new Thread(new RefundRunnable(this));
            exporter.CURRENT_PROCESS.start();
        } else exporter.SendResponseCallback(callback, true, 0, false, initMessage);
    }
}
