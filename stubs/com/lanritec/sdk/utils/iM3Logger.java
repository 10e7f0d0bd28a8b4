// Stand-in for the LanriTec SDK utilities (com.lanritec.sdk.utils, not in the first commit): only the members the SDK code calls.
package com.lanritec.sdk.utils;

import android.util.Log;

/** The SDK's log, off until enabled: debug, info and warning lines (with or without a tag) and exceptions. */
public final class iM3Logger {
    private static final String DEFAULT_TAG = "iM3";
    private static volatile boolean enabled;

    private iM3Logger() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void d(String message) {
        d(DEFAULT_TAG, message);
    }

    public static void d(Throwable t) {
        if (enabled) {
            Log.d(DEFAULT_TAG, t == null ? "null" : String.valueOf(t.getMessage()), t);
        }
    }

    public static void d(String tag, String message) {
        if (enabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void i(String message) {
        i(DEFAULT_TAG, message);
    }

    public static void i(String tag, String message) {
        if (enabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void w(String message) {
        w(DEFAULT_TAG, message);
    }

    public static void w(String tag, String message) {
        if (enabled) {
            Log.w(tag, String.valueOf(message));
        }
    }

    public static void e(Throwable t) {
        if (enabled) {
            Log.e(DEFAULT_TAG, t == null ? "null" : String.valueOf(t.getMessage()), t);
        }
    }
}
