/*
 * Raises the app through the task's exporter before the dialog is dismissed. A good answer reports
 * Success with an empty text, and a failed one reports MessageError with the payload, read as a
 * String, as its message. The payment type is passed on as the request code.
 */
package com.selvorix.pos.exporters;

/**
 * Closes the reprint dialog and reports the terminal's answer back to the exporter.
 */
public class Nyc1ReprintResultCallback implements cExporterADYENNYC1.ResponseCallback {
    public final ReprintTask task;

    public Nyc1ReprintResultCallback(ReprintTask task) {
        this.task = task;
    }

    @Override
    public void onResult(int paymentType, boolean resultOK, Object pData) {
        task.exporter.bringToFront(task.context);
        task.exporter.dismissDialog();
        if (resultOK) {
            task.exporter.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Success, "", paymentType, true);
        } else {
            task.exporter.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.MessageError, (String) pData, paymentType, true);
        }
    }
}
