/*
 * Wakes the screen for a short, timed period through a wake lock, doing nothing when there is no
 * context, no power service or the screen is already interactive.
 */
package com.selvorix.components.core;

import android.content.Context;
import android.os.PowerManager;

/**
 * Turns the screen on when a message arrives while the terminal sleeps.
 */
public final class AwakeDevice {

    private static final long AWAKE_MS = 10000L;

    private AwakeDevice() {}

    @SuppressWarnings("deprecation")
    public static void awake(Context context) {
        if (context == null) return;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // When the screen is already interactive, no lock is taken.
        if (pm == null || pm.isInteractive()) return;
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "selvorix:awake");
        // The timeout releases the lock after 10 seconds with no release call; ON_AFTER_RELEASE
        // lets the screen stay on a little after that.
        lock.acquire(AWAKE_MS);
    }
}
