/*
 * Reacts to every MessageBox result the same way. It posts a RestartRunnable to the main looper,
 * which runs the initial sync for the stored splash.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.components.messages.MessageBox;

public class SplashDialogRestarter implements MessageBox.OnDialogResult {
    public final pSplash splash;

    public SplashDialogRestarter(final pSplash splash) {
        this.splash = splash;
    }

    @Override
    public void onResult(Object sender, MessageBox.DialogResult result) {
        new Handler(Looper.getMainLooper()).post(new RestartRunnable(this));
    }
}
