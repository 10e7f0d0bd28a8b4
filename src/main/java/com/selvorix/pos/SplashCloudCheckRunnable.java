/*
 * Carries on the splash sequence. When the edition asks for cloud enrollment first, it starts that
 * check with a CloudCheckCallback. Otherwise it posts opening the assistant to the main thread.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.psCommon;

public class SplashCloudCheckRunnable implements Runnable {
    public final SplashCompletionCallback completion;

    public SplashCloudCheckRunnable(final SplashCompletionCallback completion) {
        this.completion = completion;
    }

    @Override
    public void run() {
        // The enrollment check is started on the current thread; only the assistant path is
        // posted.
        if (psCommon.currentPragma.askForCloudInAdvance) {
            pSplash.callCheckCloudEnrollment(this.completion.splash, new CloudCheckCallback(this));
        } else {
            new Handler(Looper.getMainLooper()).post(() ->
                    pSplash.callOpenAssistant(this.completion.splash));
        }
    }
}
