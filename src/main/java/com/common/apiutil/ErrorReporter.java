package com.common.apiutil;

import android.util.Log;

/**
 * Reports a reflective call that hit NullPointerException: the device service class or instance
 * was never loaded (the service package is absent).
 */
public final class ErrorReporter {

    public static final String TAG = "apiutil";

    private ErrorReporter() {
    }

    /**
     * It only logs at error level under TAG; it neither throws nor returns a value.
     */
    public static void report() {
        Log.e(TAG, "Cannot find class object!");
    }
}
