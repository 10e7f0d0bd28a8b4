/*
 * Holds the global log settings in static fields and maps the two-value LOGLEVEL onto the level of
 * the shared java.util.logging "POSLink" logger. Every setter marks the settings as configured,
 * even when it rejects its input. Changing the output path or file name raises a flag that
 * Log.writeLog reads to call Log.initLog, which clears it.
 */
package com.pax.poslink;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogSetting {

    public static enum LOGLEVEL {
        ERROR,
        DEBUG
    }

    private static boolean loggable = true;
    private static Level level = Level.INFO;
    private static String outputPath = ".";
    private static String logFileName = "POSLog";
    private static String logDays = "30";
    private static boolean configured = false;
    // Set when the output path or file name changes, so the log gets configured again.
    private static boolean needConfigure = false;
    private static Logger logger = Logger.getLogger("POSLink");

    static {
        // Applies the default INFO level as soon as the class loads, which getLevel reports as
        // DEBUG.
        logger.setLevel(level);
    }

    public static boolean isConfigured() {
        return configured;
    }

    public synchronized static LOGLEVEL getLevel() {
        // Only SEVERE maps to ERROR; INFO and any other level map to DEBUG.
        if (level.equals(Level.SEVERE)) {
            return LOGLEVEL.ERROR;
        } else if (level.equals(Level.INFO)) {
            return LOGLEVEL.DEBUG;
        }
        return LOGLEVEL.DEBUG;
    }

    public synchronized static String getLogDays() {
        return logDays;
    }

    public static String getLogFileName() {
        return logFileName;
    }

    public synchronized static String getOutputPath() {
        return outputPath;
    }

    public static boolean isIsNeedConfigure() {
        return needConfigure;
    }

    public synchronized static boolean isLoggable() {
        return loggable;
    }

    public static void setIsNeedConfigure(boolean b) {
        LogSetting.needConfigure = b;
    }

    public synchronized static boolean setLevel(LOGLEVEL level) {
        configured = true;
        // ERROR stores SEVERE and DEBUG stores INFO, so getLevel returns whatever was set here.
        switch (level) {
            case ERROR:
                LogSetting.level = Level.SEVERE;
                break;
            case DEBUG:
                LogSetting.level = Level.INFO;
                break;
            default:
                return false;
        }
        LogSetting.logger.setLevel(LogSetting.level);
        return true;
    }

    // Set the maximum number of days the log file is kept
    // default value is 30
    public synchronized static boolean setLogDays(String logDays) {
        configured = true;

        // Accepts any integer from -1 upward, so "-2" and "abc" are both rejected, and the second
        // is also logged. Once the value parses, the string is stored exactly as given.
        try {
            int nLogDays = Integer.parseInt(logDays);
            if (nLogDays < -1) {
                return false;
            }
        } catch (NumberFormatException e) {
            Log.exceptionLog(e);
            return false;
        }
        LogSetting.logDays = logDays;
        return true;
    }

    // Set POSLink log file name
    // default value is POSLog
    public static boolean setLogFileName(String logFileName) {
        configured = true;
        if (logFileName == null || logFileName.length() == 0) {
            return false;
        }
        // Setting the same name again leaves the reconfigure flag as it was.
        if (!LogSetting.logFileName.equals(logFileName)) {
            needConfigure = true;
        }
        LogSetting.logFileName = logFileName;
        return true;
    }

    // Enable/disable POSLink log
    // default value is enabled
    public synchronized static boolean setLogMode(boolean loggable) {
        configured = true;
        LogSetting.loggable = loggable;
        // Disabling turns the logger OFF but keeps the stored level, so enabling again restores
        // it; for example, ERROR comes back as SEVERE.
        if (loggable) {
            logger.setLevel(level);
        } else {
            logger.setLevel(Level.OFF);
        }
        return true;
    }

    // Set POSLink log output path
    // default value is current working directory
    public synchronized static boolean setOutputPath(String outputPath) {
        configured = true;
        // A null or empty path is rejected without changing the stored path, and only a different
        // path raises the reconfigure flag.
        if (outputPath == null || outputPath.length() == 0) {
            return false;
        }
        if (!LogSetting.outputPath.equals(outputPath)) {
            needConfigure = true;
        }
        LogSetting.outputPath = outputPath;
        return true;
    }
}
