/*
 * Error-level console calls go to Android's Log.e, with a null message replaced by an empty
 * string, while the verbose, debug, info and warn console calls produce no output. File calls go
 * through the inherited file logger, and throwables are turned into text by Android's
 * Log.getStackTraceString instead of LogUtils.
 */
package com.pax.log.android;

import android.util.Log;

import com.pax.log.BaseLogger;

/**
 * Logging to Android device.
 */
public final class AndroidLogger extends BaseLogger {

    public static String nullToEmpty(String msg) {
        return msg == null ? "" : msg;
    }

    @Override
    public void v(String context, String msg) {
    }

    @Override
    public void d(String context, String msg) {
    }

    @Override
    public void i(String context, String msg) {
    }

    @Override
    public void w(String context, String msg) {
    }

    @Override
    public void e(String context, String msg) {
        Log.e(context, nullToEmpty(msg));
    }

    @Override
    public void e(String context, String msg, final Throwable tr) {
        Log.e(context, nullToEmpty(msg), tr);
    }

    @Override
    public void etf(final String context, final Throwable tr) {
        fileLogger.e(context, Log.getStackTraceString(tr));
    }
}
