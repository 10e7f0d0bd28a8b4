/*
 * When the import completes, posts a SplashCloudCheckRunnable built around this callback to the
 * main looper, so it runs on the UI thread.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

public class SplashCompletionCallback implements com.selvorix.pos.pSplash.ImportCallback {
    public final pSplash splash;

    public SplashCompletionCallback(final pSplash splash) {
        this.splash = splash;
    }

    @Override
    public void completed() {
        new Handler(Looper.getMainLooper()).post(new SplashCloudCheckRunnable(this));
    }
}
