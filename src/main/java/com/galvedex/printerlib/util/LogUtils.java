/*
 * Gates logging on IminPrintUtils.isOpenLog equal to 1 and saves hex dumps of byte data to
 * numbered files through HelpDialogs.writeFile. A shared static counter, combined with the current
 * day, gives each save in a process its own file name. Error messages go straight to Android's
 * Log.e. The other levels pass their text to pLog, which works through it in 1024-character
 * pieces.
 */
package com.galvedex.printerlib.util;

import android.util.Log;

import com.galvedex.print.barcode.HelpDialogs;
import com.galvedex.print.bitmap.PrinterManager;
import com.galvedex.printerlib.IminPrintUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {
    /**
     * File name counter; it starts at 0 and is incremented before each name is built, so the first
     * file ends in _1.log.
     */
    public static int i;
    public static String logDateFile = "/storage/emulated/0/logs/";
    public static String logFile = "";
    public static final String OBLIQUE_LINE = "/";
    public static final String COLON = ": ";
    public static final String SPACE = " ";

    public static void d(final String tag, String message) {
        if (IminPrintUtils.isOpenLog == 1) {
            pLog(tag, message);
        }
    }

    public static void e(final String tag, String message) {
        if (IminPrintUtils.isOpenLog == 1) {
            Log.e(tag, message);
        }
    }

    public static void i(final String tag, String message) {
        if (IminPrintUtils.isOpenLog == 1) {
            pLog(tag, message);
        }
    }

    public static void dHex(String tag, byte[] bHex) {
        if (IminPrintUtils.isOpenLog == 1) {
            pLog(tag, BytesUtil.byte2Hex(bHex));
        }
    }

    /**
     * Takes 1024-character chunks off the front until at most 1024 remain. For example, a
     * 2500-character message yields two chunks of 1024 and leaves 452.
     */
    public static void pLog(String tag, String message) {
        //超过1K尽量不要用日志打印！
        if (message.length() > 1024) {
            while (message.length() > 1024) {
                String str = message.substring(0, 1024);
                message = message.substring(1024);
            }
        }
    }

    /**
     * Only when logging is on, converts the bytes to hex for pLog under a tag prefixed with
     * IminPrintUtils_, then saves them to a file. The tag is not passed to the file save.
     */
    public static void showLogCompletion(String tag, byte[] mByte) {
        String msg = "";
        if (IminPrintUtils.isOpenLog == 1) {
            msg = BytesUtil.bytesToHex(mByte);
            pLog("IminPrintUtils_" + tag, msg);

            saveLogFile("", mByte);
        }
    }

    public static void saveLogFile(String tag, byte[] mByte) {
        // Writes only when PrinterManager.retryCount equals 1. Any other value skips the file and
        // leaves the counter unchanged.
        if (PrinterManager.retryCount == 1) {
            String content = BytesUtil.bytesToHex1(mByte);
            i = i + 1;
            // Names follow printer_jar_<day>_<n>.log, so saves on the same day differ only by n.
            logFile = "printer_jar" + "_" + getCurrentDateTime1() + "_" + i + ".log";

            HelpDialogs.writeFile(logDateFile, logFile, content + "\n");
        }
    }

    /**
     * Unlike the byte overload, this writes every time, with no retry or logging check, and
     * ignores tag.
     */
    public static void saveLogFile(String tag, String content) {
        i = i + 1;
        logFile = "printer_jar" + "_" + getCurrentDateTime1() + "_" + i + ".log";
        HelpDialogs.writeFile(logDateFile, logFile, content + "\n");
    }

    public static String getCurrentTime() {
        Date date = new Date();
        // Millisecond timestamp; the pattern leaves a trailing space in the result.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ");
        String str = formatter.format(date);
        return str;
    }

    public static String getCurrentDateTime() {
        Date date = new Date();
        // Fourteen-digit compact stamp, year through second.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String str = formatter.format(date);
        return str;
    }

    public static String getCurrentDateTime1() {
        Date date = new Date();
        // Eight-digit day stamp, used in the file names built by both saveLogFile overloads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String str = formatter.format(date);
        return str;
    }
}
