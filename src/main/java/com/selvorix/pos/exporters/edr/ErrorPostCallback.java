/*
 * Holds an error text and code until an operation completes, then posts ErrorPostRunnable to the
 * main looper to close the dialog and report a payment error.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

public class ErrorPostCallback implements com.selvorix.pos.exporters.edr.cExporterEDRAUTOMATED.OperationCompletionCallback {
    public final cExporterEDRAUTOMATED exporter;
    public final Object result;
    public final int code;

    public ErrorPostCallback(
            final cExporterEDRAUTOMATED exporter,
            final Object result,
            final int code
    ) {
        this.exporter = exporter;
        this.result = result;
        this.code = code;
    }

    @Override
    public void onCompleted() {
        // result must be a String or null, because ErrorPostRunnable casts it to String.
        new Handler(Looper.getMainLooper()).post(new ErrorPostRunnable(this));
    }
}
