/*
 * Receives the result of the cancel started for a "returned" timeout. It posts
 * TimeoutCancelDoneRunnable to the main looper whatever the boolean result is.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

public class TimeoutCancelCallback implements cExporterEDRAUTOMATED.ICancelCommandCallback {
    public final TimeoutCancelRunnable timeoutCancel;

    public TimeoutCancelCallback(final TimeoutCancelRunnable timeoutCancel) {
        this.timeoutCancel = timeoutCancel;
    }

    @Override
    public void onCompleted(boolean result) {
        new Handler(Looper.getMainLooper()).post(new TimeoutCancelDoneRunnable(this));
    }
}
