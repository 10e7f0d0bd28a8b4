/*
 * Front end for logging that filters each call against two thresholds, one for the console and one
 * for the file, before passing it to an IPaxLog backend. By default the backend is an
 * AndroidLogger or a JavaLogger, chosen by platform. configure swaps it for one that matches the
 * config type and carries over the stack depth, tag filter and file limits. Console calls get a
 * tag built from the caller's stack frame, while file calls pass the context string unchanged. A
 * check passes when threshold <= level, so a higher threshold lets fewer messages through, and a
 * null logger blocks every call.
 */
package com.pax.log;

import com.pax.log.android.AndroidLogConfig;
import com.pax.log.android.AndroidLogger;
import com.pax.log.config.LogConfig;
import com.pax.log.java.JavaLogConfig;
import com.pax.log.java.JavaLogger;

public class PaxLogWrapper {

    // Level values checked by the console and file log methods
    private static final int VERBOSE = 2;
    private static final int DEBUG = 3;
    private static final int INFO = 4;
    private static final int WARN = 5;
    private static final int ERROR = 6;

    /**
     * Backend that receives every call that passes the checks; it can be null after configure,
     * which disables all output.
     */
    public IPaxLog logger;
    public String tag;
    // 8 is above every level used here, so nothing is logged until a level is set
    public int logLevel = 8;
    public int fileLevel = 8;
    /**
     * The createTag lookups use this list, and after configure the backend's file logger uses the
     * same object.
     */
    public TagList tagFilter = new TagList();
    /**
     * -1 means no limit was set here, so configure leaves the new backend's own file limits as
     * they are.
     */
    public int maxFileSize = -1;
    public int maxFileCount = -1;
    public int stackDepth = 0;

    public PaxLogWrapper() { this(0); }

    public PaxLogWrapper(int stackDepth) {
        this(stackDepth, LogUtils.isAndroid());
    }

    /**
     * Builds the platform backend and gives it the same depth; BaseLogger adds 2 more for its own
     * frame, so with depth 1 the file logger's callerDepth becomes 3.
     */
    public PaxLogWrapper(int stackDepth, boolean isAndroid) {
        this.stackDepth = stackDepth;
        BaseLogger pl;
        if (isAndroid) {
            pl = new AndroidLogger();
        } else {
            pl = new JavaLogger();
        }
        pl.setCallerDepth(stackDepth);
        this.logger = pl;
    }

    public final String createTag(String subTag) {
        // The offset of 3 works only when createTag is called directly from one of this class's
        // log methods; calling it from anywhere else shifts which frame is picked for the tag.
        StackTraceElement ste = LogUtils.getCallerStackTraceElement(stackDepth + 3, tagFilter);//PaxLogWrapper#caller
        return LogUtils.generateTag(tag, subTag, ste);
    }

    public void setStackDepth(int stackDepth) {
        this.stackDepth = stackDepth;
        // Only a BaseLogger backend learns the new depth; a custom logger set through setLogger
        // keeps whatever depth it had.
        if (logger instanceof BaseLogger) {
            ((BaseLogger)logger).setCallerDepth(stackDepth);
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLevel(@LogLevel int level) { setLevels(level, level); }

    /**
     * Both values are thresholds compared against the constants above. With setLevels(4, 6), itf()
     * prints to the console but writes nothing to the file, because 6 <= 4 fails, while etf()
     * writes to both.
     */
    public void setLevels(@LogLevel int consoleLevel, @LogLevel int fileLevel) {
        this.logLevel = consoleLevel;
        this.fileLevel = fileLevel;
    }

    public void addTag(String tag) {
        // Empty tags and duplicates are skipped, so each tag appears once. configure hands this
        // same list object to the backend, so tags added later are seen there too.
        if (!LogUtils.isEmpty(tag) && !tagFilter.tags.contains(tag)) {
            tagFilter.tags.add(tag);
        }
    }

    public void setLogger(IPaxLog logger) { this.logger = logger; }

    public void setMaxFileSize(int sizeLimit) {
        // The limit is recorded only when the backend is a BaseLogger. BaseLogger ignores a
        // negative value, yet the value is still stored here, and configure then skips it.
        if (logger instanceof BaseLogger) {
            ((BaseLogger)logger).setFileSizeLimit(sizeLimit);
            this.maxFileSize = sizeLimit;
        }
    }

    public void setMaxFileCount(int countLimit) {
        if (logger instanceof BaseLogger) {
            ((BaseLogger)logger).setFileCountLimit(countLimit);
            this.maxFileCount = countLimit;
        }
    }

    public void configure(LogConfig config) {
        // A custom backend that is not a BaseLogger is kept as it is and only has its file log set
        // up below.
        if (logger instanceof BaseLogger) {
            BaseLogger replace = null;
            if (config instanceof AndroidLogConfig) {
                replace = new AndroidLogger();
            } else if (config instanceof JavaLogConfig) {
                replace = new JavaLogger(((JavaLogConfig)config).loggerName);
            }
            // Copy the wrapper's settings across, because the fresh backend starts with its own
            // defaults.
            if (replace != null) {
                replace.setCallerDepth(stackDepth);
                replace.setTagList(tagFilter);
                if (maxFileSize >= 0) {
                    replace.setFileSizeLimit(maxFileSize);
                }
                if (maxFileCount >= 0) {
                    replace.setFileCountLimit(maxFileCount);
                }
            }
            // If the config is neither the Android nor the Java type, replace stays null and
            // logger becomes null, so every isConsoleLoggable and isFileLoggable check returns
            // false.
            this.logger = replace;
        }
        // The null check covers that case. On a BaseLogger, initFileLog sets the path, the prefix
        // (empty when blank) and single-file mode on its file logger.
        if (logger != null) {
            logger.initFileLog(config.fileLogPath, config.fileNamePrefix, config.singleFile);
        }
    }

    /**
     * Compares the console threshold with the error level, so this is true only when errors reach the console.
     */
    public boolean isErrorLoggable() {
        return isConsoleLoggable(ERROR);
    }

    public boolean isFileLoggable() {
        return isFileLoggable(fileLevel);
    }

    /**
     * For example, with logLevel 5 (WARN), level 4 (INFO) fails because 5 <= 4 is false, and level
     * 6 (ERROR) passes.
     */
    public final boolean isConsoleLoggable(int level) {
        return logLevel <= level && logger != null;
    }

    public final boolean isFileLoggable(int level) {
        return fileLevel <= level && logger != null;
    }

    /**
     * The file gets an empty context and the console gets a tag built from an empty sub-tag. The
     * two checks are independent, so one call can reach the file, the console, both or neither.
     */
    public void dtf(String fileMsg) {
        if (isFileLoggable(DEBUG)) {
            logger.dtf("", fileMsg);
        }
        if (isConsoleLoggable(DEBUG)) {
            logger.d(createTag(""), fileMsg);
        }
    }

    public void dtf(String context, String fileMsg) {
        if (isFileLoggable(DEBUG)) {
            logger.dtf(context, fileMsg);
        }
        if (isConsoleLoggable(DEBUG)) {
            logger.d(createTag(context), fileMsg);
        }
    }

    public void d(String consoleMsg) {
        if (isConsoleLoggable(DEBUG)) {
            logger.d(createTag(""), consoleMsg);
        }
    }

    public void d(String context, String consoleMsg) {
        if (isConsoleLoggable(DEBUG)) {
            logger.d(createTag(context), consoleMsg);
        }
    }

    public void vtf(String fileMsg) {
        if (isFileLoggable(VERBOSE)) {
            logger.vtf("", fileMsg);
        }
        if (isConsoleLoggable(VERBOSE)) {
            logger.v(createTag(""), fileMsg);
        }
    }

    public void vtf(String context, String fileMsg) {
        if (isFileLoggable(VERBOSE)) {
            logger.vtf(context, fileMsg);
        }
        if (isConsoleLoggable(VERBOSE)) {
            logger.v(createTag(context), fileMsg);
        }
    }

    public void v(String consoleMsg) {
        if (isConsoleLoggable(VERBOSE)) {
            logger.v(createTag(""), consoleMsg);
        }
    }

    public void v(String context, String consoleMsg) {
        if (isConsoleLoggable(VERBOSE)) {
            logger.v(createTag(context), consoleMsg);
        }
    }

    public void itf(String fileMsg) {
        if (isFileLoggable(INFO)) {
            logger.itf("", fileMsg);
        }
        if (isConsoleLoggable(INFO)) {
            logger.i(createTag(""), fileMsg);
        }
    }

    public void itf(String context, String fileMsg) {
        if (isFileLoggable(INFO)) {
            logger.itf(context, fileMsg);
        }
        if (isConsoleLoggable(INFO)) {
            logger.i(createTag(context), fileMsg);
        }
    }

    public void i(String consoleMsg) {
        if (isConsoleLoggable(INFO)) {
            logger.i(createTag(""), consoleMsg);
        }
    }

    public void i(String context, String consoleMsg) {
        if (isConsoleLoggable(INFO)) {
            logger.i(createTag(context), consoleMsg);
        }
    }

    public void wtf(String fileMsg) {
        if (isFileLoggable(WARN)) {
            logger.wtf("", fileMsg);
        }
        if (isConsoleLoggable(WARN)) {
            logger.w(createTag(""), fileMsg);
        }
    }

    public void wtf(String context, String fileMsg) {
        if (isFileLoggable(WARN)) {
            logger.wtf(context, fileMsg);
        }
        if (isConsoleLoggable(WARN)) {
            logger.w(createTag(context), fileMsg);
        }
    }

    public void w(String consoleMsg) {
        if (isConsoleLoggable(WARN)) {
            logger.w(createTag(""), consoleMsg);
        }
    }

    public void w(String context, String consoleMsg) {
        if (isConsoleLoggable(WARN)) {
            logger.w(createTag(context), consoleMsg);
        }
    }

    public void etf(String fileMsg) {
        if (isFileLoggable(ERROR)) {
            logger.etf("", fileMsg);
        }
        if (isConsoleLoggable(ERROR)) {
            logger.e(createTag(""), fileMsg);
        }
    }

    public void etf(String context, String fileMsg) {
        if (isFileLoggable(ERROR)) {
            logger.etf(context, fileMsg);
        }
        if (isConsoleLoggable(ERROR)) {
            logger.e(createTag(context), fileMsg);
        }
    }

    public void e(String consoleMsg) {
        if (isConsoleLoggable(ERROR)) {
            logger.e(createTag(""), consoleMsg);
        }
    }

    public void e(String context, String consoleMsg) {
        if (isConsoleLoggable(ERROR)) {
            logger.e(createTag(context), consoleMsg);
        }
    }

    /**
     * The file receives only the throwable's stack trace, under an empty context; fileMsg appears
     * only in the console output.
     */
    public void etf(String fileMsg, Throwable throwable) {
        if (isFileLoggable(ERROR)) {
            logger.etf("", throwable);
        }
        if (isConsoleLoggable(ERROR)) {
            logger.e(createTag(""), fileMsg, throwable);
        }
    }

    public void etf(String context, String fileMsg, Throwable throwable) {
        if (isFileLoggable(ERROR)) {
            logger.etf(context, throwable);
        }
        if (isConsoleLoggable(ERROR)) {
            logger.e(createTag(context), fileMsg, throwable);
        }
    }

    public void e(String consoleMsg, Throwable throwable) {
        if (isConsoleLoggable(ERROR)) {
            logger.e(createTag(""), consoleMsg, throwable);
        }
    }

    public void e(String context, String consoleMsg, Throwable throwable) {
        if (isConsoleLoggable(ERROR)) {
            logger.e(createTag(context), consoleMsg, throwable);
        }
    }

    /**
     * The console message is null here, and both shown backends turn a null message into an empty
     * string.
     */
    public void ttf(Throwable fileThrowable) {
        if (isFileLoggable(ERROR)) {
            logger.etf("", fileThrowable);
        }
        if (isConsoleLoggable(ERROR)) {
            logger.e(createTag(""), null, fileThrowable);
        }
    }

    public void ttf(String context, Throwable fileThrowable) {
        if (isFileLoggable(ERROR)) {
            logger.etf("", fileThrowable);
        }
        if (isConsoleLoggable(ERROR)) {
            logger.e(createTag(context), null, fileThrowable);
        }
    }

    /**
     * Console only: nothing reaches the file, even when the file threshold allows errors.
     */
    public void t(Throwable consoleThrowable) {
        if (isConsoleLoggable(ERROR)) {
            logger.e(createTag(""), null, consoleThrowable);
        }
    }

    public void t(String context, Throwable consoleThrowable) {
        if (isConsoleLoggable(ERROR)) {
            logger.e(createTag(context), null, consoleThrowable);
        }
    }
}
