/*
 * Logs an error made of the tag followed by the input pack size.
 */
package com.pax.poslink;

import com.pax.poslink.util.LogStaticWrapper;

public final class ReportLogger {

    public static void logConcatenated(String tag, int inputPackSize, LogStaticWrapper.ILog log){
        log.e(tag + inputPackSize);
    }

}
