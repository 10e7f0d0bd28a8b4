/*
 * Formats log tags as "IPP_<module>_<tag>" and prefixes messages with a month-day and millisecond
 * time stamp. Error methods write through Android's Log.e, while the debug and warning methods
 * build the same strings without writing them. The GL and DAL shortcut methods fix the module and
 * delegate to d, e or w.
 */
package com.pax.gl.extprinter.impl;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

class AppLog {
    public enum ELogModule {
        GL, DAL, EMV, IPPI, IPPS, IPPSI
    }

    public static String buildMsg(String str) {
        // A new formatter is created on each call, since SimpleDateFormat is not thread-safe and a
        // local instance needs no locking.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
        return new StringBuffer().append(sdf.format(new Date())).append(" ").append(str).toString();
    }

    public static String buildTag(ELogModule module, String str) {
        // For example, module GL with tag "Printer" gives "IPP_GL_Printer".
        return new StringBuffer("IPP_").append(module.name()).append("_").append(str).toString();
    }

    public static String buildTag(ELogModule module) {
        return new StringBuffer("IPP_").append(module.name()).toString();
    }

    public static String buildTag(Exception e) {
        return new StringBuffer("IPP_").append(getDebugInfo(e)).toString();
    }

    // Debug output is disabled: tag and message are built but not logged.
    public static void d(ELogModule module, String tag, String msg) {
        buildTag(module, tag);
        buildMsg(msg);
    }

    public static void e(ELogModule module, String tag, String msg) {
        Log.e(buildTag(module, tag), buildMsg(msg));
    }

    // Warning output is disabled: tag and message are built but not logged.
    public static void w(ELogModule module, String tag, String msg) {
        buildTag(module, tag);
        buildMsg(msg);
    }

    public static void e(Exception e) {
        String tag = "IPP_" + getDebugInfo(e);
        // If the exception has no message, the appended text is "null".
        String msg = buildMsg(e.getMessage());
        Log.e(tag, msg);
    }

    public static void dald(String tag, String msg) {
        d(ELogModule.DAL, tag, msg);
    }

    public static void dale(String tag, String msg) {
        e(ELogModule.DAL, tag, msg);
    }

    public static void dalw(String tag, String msg) {
        w(ELogModule.DAL, tag, msg);
    }

    public static void gld(String tag, String msg) {
        d(ELogModule.GL, tag, msg);
    }

    public static void gle(String tag, String msg) {
        e(ELogModule.GL, tag, msg);
    }

    public static void glw(String tag, String msg) {
        w(ELogModule.GL, tag, msg);
    }

    public static String getDebugInfo(Exception e) {
        // Element 1 is the caller of the frame where the exception was created, so the tag names
        // that caller's file, method and line. A stack trace with fewer than two elements throws
        // ArrayIndexOutOfBoundsException.
        StackTraceElement traceElement = e.getStackTrace()[1];
        return traceElement.getFileName() + "_" + traceElement.getMethodName() + "_" + traceElement.getLineNumber();
    }

}
