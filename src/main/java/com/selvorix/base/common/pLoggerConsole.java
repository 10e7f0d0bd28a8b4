/*
 * Sends error messages to the Android log only when the global status is Enabled and psCommon
 * reports extended logging, prefixing each with the sample number that startNewSample advances.
 */
package com.selvorix.base.common;

import android.util.Log;

public class pLoggerConsole {

    public enum StatusLevel { Debug, Error };
    public enum StatusKind { Enabled, Disabled }
    public static StatusKind status = StatusKind.Enabled;
    public static int sampleCounter = 0;

    /**
     * Any status other than Enabled makes the call return at once, for both levels.
     */
    public static void log(StatusLevel statusLevel, String tag, String message) {
        if (status!= StatusKind.Enabled) return;
        switch (statusLevel) {
            case Debug:
                // debug messages are not sent to the console
                prefixWithSample(message);
                break;
            case Error:
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(tag,prefixWithSample(message));
                break;
        }
    }

    /**
     * Example: after two startNewSample calls, "ready" becomes "[fpos-sample-2] ready".
     */
    public static String prefixWithSample(String message) {
        return "[fpos-sample-"+ sampleCounter +"] "+ message;
    }

    public static void startNewSample() { sampleCounter++; }

    public static void d(String tag, String message) {log(StatusLevel.Debug,tag,message);}
    public static void e(String tag, String message) {log(StatusLevel.Error,tag,message);}

}
