/*
 * Holds one process-wide debug level that controls which calls are forwarded to AppLog. logDebug
 * forwards only at DEBUG_LEVEL_ALL, logError forwards at ALL, W or E, and DEBUG_LEVEL_NONE
 * forwards nothing. The level starts at DEBUG_LEVEL_W.
 */
package com.pax.gl.extprinter.impl;

public class GLExtPrinterDebug {
    public enum EDebugLevel {
        DEBUG_LEVEL_NONE,
        DEBUG_LEVEL_ALL,
        DEBUG_LEVEL_W,
        DEBUG_LEVEL_E
    }

    private static EDebugLevel debugLevel = EDebugLevel.DEBUG_LEVEL_W;

    public static void logDebug(String TAG, String val) {
        if (debugLevel == EDebugLevel.DEBUG_LEVEL_ALL) {
            AppLog.gld(TAG, val);
        }
    }

    public static void logError(String TAG, String val) {
        if (debugLevel == EDebugLevel.DEBUG_LEVEL_E || debugLevel == EDebugLevel.DEBUG_LEVEL_W || debugLevel == EDebugLevel.DEBUG_LEVEL_ALL)
            AppLog.gle(TAG, val);
    }

    /**
     * Static, so the new level applies at once to every caller in the process.
     */
    public static void setDebugLevel(EDebugLevel debugLevel) {
        GLExtPrinterDebug.debugLevel = debugLevel;
    }
}
