/*
 * On the main thread, closes the exporter's dialog and then reports PaymentError with the stored
 * text and code to the exporter.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

public class ErrorPostRunnable implements Runnable {
    public final ErrorPostCallback errorPost;

    public ErrorPostRunnable(final ErrorPostCallback errorPost) {
        this.errorPost = errorPost;
    }

    @Override
    public void run() {
        errorPost.exporter.dismissDialog();
        // The last argument is true, the same value the other error paths in this package pass.
        errorPost.exporter.PrefetchExporterPaymentCallBackResult(
                cExporterPaymentSkeleton.PaymentResult.PaymentError,
                (String)errorPost.result,
                errorPost.code,
                true
        );
    }
}
