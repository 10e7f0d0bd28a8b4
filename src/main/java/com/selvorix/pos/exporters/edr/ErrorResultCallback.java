/*
 * Used by ResponseHandler as the completion of notifyPaymentCompletion: once that finishes, it
 * posts ErrorResultRunnable to the main looper so the error is reported with the original response
 * text and code.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

public class ErrorResultCallback implements com.selvorix.pos.exporters.edr.cExporterEDRAUTOMATED.PaymentCompletionCallback {
    public final ResponseHandler responseHandler;
    public final Object result;
    public final int code;

    public ErrorResultCallback(
            final ResponseHandler responseHandler,
            final Object result,
            final int code
    ) {
        this.responseHandler = responseHandler;
        this.result = result;
        this.code = code;
    }

    @Override
    public void onCompleted() {
        new Handler(Looper.getMainLooper()).post(new ErrorResultRunnable(this));
    }
}
