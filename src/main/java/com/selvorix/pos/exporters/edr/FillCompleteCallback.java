/*
 * Receives the outcome of the fill-complete command started by FillCompleteTask and, whatever the
 * success flag, posts a CompletionNotifier to the main looper so the completion callback runs
 * there.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

public class FillCompleteCallback implements cExporterEDRAUTOMATED.ICancelCommandCallback {
    public final FillCompleteTask fillCompleteTask;

    public FillCompleteCallback(final FillCompleteTask fillCompleteTask) {
        this.fillCompleteTask = fillCompleteTask;
    }

    @Override
    public void onCompleted(boolean success) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new CompletionNotifier(this));
    }
}
