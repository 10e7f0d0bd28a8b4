/*
 * Receives the cloud check result and opens the assistant on the main thread, whatever the boolean
 * says.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

public class CloudCheckCallback implements com.selvorix.pos.pSplash.CloudCallback {
    public final SplashCloudCheckRunnable runnable;

    public CloudCheckCallback(final SplashCloudCheckRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void completed(boolean result) {
        // Posting to the main looper keeps the assistant opening on the UI thread, whichever
        // thread calls completed.
        new Handler(Looper.getMainLooper()).post(() ->
                pSplash.callOpenAssistant(this.runnable.completion.splash));
    }
}
