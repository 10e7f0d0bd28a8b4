// Stand-in for the PAX POSLink SDK (not served here): only the members the POS calls.
package com.pax.poslink.util;

import android.util.Log;

/** The SDK's log: verbose, debug and error lines and exceptions, written to the Android log under "POSLink". */
public final class LogStaticWrapper {
    private static final String TAG = "POSLink";
    private static volatile ILog log = new AndroidLog();

    private LogStaticWrapper() {
    }

    public static ILog getLog() {
        return log;
    }

    public static void setLog(ILog newLog) {
        log = newLog == null ? new AndroidLog() : newLog;
    }

    public interface ILog {
        void v(String message);

        void d(String message);

        void e(String message);

        void exceptionLog(Throwable t);
    }

    private static final class AndroidLog implements ILog {
        @Override
        public void v(String message) {
            Log.v(TAG, String.valueOf(message));
        }

        @Override
        public void d(String message) {
            Log.d(TAG, String.valueOf(message));
        }

        @Override
        public void e(String message) {
            Log.e(TAG, String.valueOf(message));
        }

        @Override
        public void exceptionLog(Throwable t) {
            Log.e(TAG, t == null ? "null" : String.valueOf(t.getMessage()), t);
        }
    }
}
