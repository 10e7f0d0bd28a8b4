/*
 * A timer tick moves the activity to its next language and then posts the fade-out on the main
 * looper, because views may only be changed on the UI thread.
 */
package com.selvorix.pos.kiosk;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

public class LanguageRotateTask extends TimerTask {
    public final pKioskIdioma activity;
    public LanguageRotateTask(final pKioskIdioma activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        // With no language component the tick does nothing.
        if (activity.languageComponent!=null) {
            activity.currentLanguage = activity.languageComponent.getNextLanguage(activity.currentLanguage);
            new Handler(Looper.getMainLooper()).post(new FadeOutTextRunnable(this));
        }
    }
}
