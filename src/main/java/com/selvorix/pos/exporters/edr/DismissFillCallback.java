/*
 * Receives the outcome of the fill-complete command started by DismissFillTask, ignores the
 * success flag and always posts a DismissCompletionNotifier to the main looper.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

public class DismissFillCallback implements cExporterEDRAUTOMATED.ICancelCommandCallback {
    public final DismissFillTask dismissFillTask;

    public DismissFillCallback(final DismissFillTask dismissFillTask) {
        this.dismissFillTask = dismissFillTask;

    }
    @Override
    public void onCompleted(boolean success) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new DismissCompletionNotifier(this));
    }
}
