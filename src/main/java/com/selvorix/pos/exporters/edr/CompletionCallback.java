/*
 * Completion listener that keeps the parent AutoPaymentResultCallback plus a data object and an
 * int code. When onCompleted is called, it posts to the main looper a CompletionErrorRunnable
 * built from this object, which gives that runnable access to all three fields.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

public class CompletionCallback implements com.selvorix.pos.exporters.edr.cExporterEDRVNE.CompletionListener {
    public final AutoPaymentResultCallback parent;
    public final Object data;
    public final int code;

    public CompletionCallback(AutoPaymentResultCallback parent, Object data, int code) {
        this.parent = parent; this.data = data; this.code = code;
    }

    @Override
    public void onCompleted() {
        new Handler(Looper.getMainLooper())
                .post(new CompletionErrorRunnable(this));
    }
}
