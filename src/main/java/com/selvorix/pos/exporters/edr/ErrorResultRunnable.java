/*
 * On the main thread, closes the exporter's dialog and reports PaymentError with the response text
 * and code kept by ErrorResultCallback. It reaches the exporter through the ResponseHandler that
 * created that callback.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

public class ErrorResultRunnable implements Runnable {
    public final ErrorResultCallback errorCallback;

    public ErrorResultRunnable(final ErrorResultCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    public void run() {
        errorCallback.responseHandler.exporter.dismissDialog();
        // The cast requires result to be a String or null.
        errorCallback.responseHandler.exporter.PrefetchExporterPaymentCallBackResult(
                cExporterPaymentSkeleton.PaymentResult.PaymentError,
                (String)errorCallback.result,
                errorCallback.code,
                true
        );
    }
}
