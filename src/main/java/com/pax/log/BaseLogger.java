package com.pax.log;

/**
 * Base logger class to manage common logic,
 * e.g., file logging and console logging.
 */
public class BaseLogger implements IPaxLog {
    /**
     * One file logger per backend instance; configure() starts a new one when it replaces the
     * logger.
     */
    protected FileLogger fileLogger = new FileLogger();


    /**
     * Set stack depth of caller in PaxLog SDK, which is used to
     * get stack trace of log caller without incurring overhead.
     */
    public final void setCallerDepth(int depth) {
        // Adds two frames so the file logger's caller lookup also skips this class and the IPaxLog
        // method that was called.
        fileLogger.callerDepth = depth + 2; //BaseLogger#caller, i.e., the IPaxLog log method
    }

    /**
     * Set tag list for tag filter.
     */
    public final void setTagList(TagList tagList) {
        // Shares the list object itself, so tags added later through the wrapper also reach this
        // logger.
        fileLogger.tagList = tagList;
    }

    @SuppressWarnings("SameParameterValue")
    public final void setFileSizeLimit(int limit) {
        // Negative limits are ignored and the current limit is kept.
        if (limit >= 0) {
            fileLogger.fileSizeLimit = limit;
        }
    }

    @SuppressWarnings("SameParameterValue")
    public final void setFileCountLimit(int limit) {
        if (limit >= 0) {
            fileLogger.fileCountLimit = limit;
        }
    }

    /**
     * Init file log engine
     *
     * @param logPath file logging path
     */
    @Override
    public void initFileLog(String logPath, String prefix, boolean singleFile) {
        fileLogger.logPath = logPath;
        // A null or empty prefix is stored as "" so later code never sees null.
        fileLogger.filePrefix = LogUtils.isEmpty(prefix)? "" : prefix;
        fileLogger.singleFile = singleFile;
    }

    /**
     * Debug level log to file
     *
     * @param context any information
     * @param msg     log message
     */
    @Override
    public void dtf(String context, String msg) { fileLogger.d(context, msg); }

    /**
     * Verbose level log to file
     *
     * @param context any information
     * @param msg     log message
     */
    @Override
    public void vtf(String context, String msg) { fileLogger.v(context, msg); }

    /**
     * Info level log to file
     *
     * @param context any information
     * @param msg     log message
     */
    @Override
    public void itf(String context, String msg) { fileLogger.i(context, msg); }

    /**
     * Warn level log to file
     *
     * @param context any information
     * @param msg     log message
     */
    @Override
    public void wtf(String context, String msg) { fileLogger.w(context, msg); }

    /**
     * Error level log to file
     *
     * @param context any information
     * @param msg     log message
     */
    @Override
    public void etf(String context, String msg) { fileLogger.e(context, msg); }

    /**
     * Error level log of a throwable's stack trace to file
     *
     * @param context   log prefix
     * @param throwable stack trace information
     */
    @Override
    public void etf(String context, Throwable throwable) {
        // The stack trace is turned into text and written at error level.
        fileLogger.e(context, LogUtils.getStackTraceString(throwable));
    }

    /**
     * Console output is a no-op here; subclasses override what they print.
     */
    @Override
    public void v(String context, String text) {
        //do nothing
    }

    @Override
    public void d(String context, String text) {
        //do nothing
    }

    @Override
    public void i(String context, String text) {
        //do nothing
    }

    @Override
    public void w(String context, String text) {
        //do nothing
    }

    @Override
    public void e(String context, String text) {
        //do nothing
    }

    @Override
    public void e(String context, String message, Throwable throwable) {
        //do nothing
    }
}
