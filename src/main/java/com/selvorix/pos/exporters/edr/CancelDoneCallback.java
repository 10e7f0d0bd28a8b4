/*
 * Receives the outcome of the confirmed cancel command and hops back to the main looper, where
 * CancelDoneRunnable runs the caller's completion callback.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

public class CancelDoneCallback implements cExporterEDRAUTOMATED.ICancelCommandCallback {
    public final CancelConfirmRunnable cancelConfirm;

    public CancelDoneCallback(final CancelConfirmRunnable cancelConfirm) {
        this.cancelConfirm = cancelConfirm;
    }

    @Override
    public void onCompleted(boolean result) {
        // The boolean result is not read, so completion follows whether or not the cancel
        // succeeded.
        new Handler(Looper.getMainLooper()).post(new CancelDoneRunnable(this));
    }
}
