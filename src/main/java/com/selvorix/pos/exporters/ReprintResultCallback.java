/*
 * Completes the reprint flow started by ReprintRunnable. It returns to the activity from that
 * runnable's context and dismisses the dialog. It then reports Success with empty text, or
 * MessageError with the result cast to String.
 */
package com.selvorix.pos.exporters;

public class ReprintResultCallback implements cExporterADYEN.ResponseCallback {
    public final ReprintRunnable reprint;

    public ReprintResultCallback(ReprintRunnable reprint) {
        this.reprint = reprint;
    }

    @Override
    public void onResult(int code, boolean success, Object result) {
        this.reprint.exporter.startActivityFromContext(this.reprint.context);
        this.reprint.exporter.dismissDialog();
        if (success) {
            this.reprint.exporter.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Success, "", code, true);
        } else {
            this.reprint.exporter.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.MessageError, (String) result, code, true);
        }
    }
}
