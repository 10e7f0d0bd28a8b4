/*
 * Console backend for plain Java that sends each call to a java.util.logging Logger as a "context:
 * message" string at a JavaLevel. Both constructors run setLoggerName, which picks a named logger
 * or an anonymous one and swaps in a fresh ConsoleHandler with a one-line formatter. It also turns
 * off parent handlers, so that handler is the only one that prints. The logger level is set to
 * FINEST and the handler level to ALL, so together they pass every record at FINEST or above. File
 * calls are inherited from BaseLogger.
 */
package com.pax.log.java;

import com.pax.log.BaseLogger;
import com.pax.log.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Logging to common Java application.
 */
@SuppressWarnings("ClassCanBeStatic")
public final class JavaLogger extends BaseLogger {
    /**
     * Marked volatile so that threads logging without the lock see a logger swapped in by
     * setLoggerName.
     */
    public volatile Logger logger;
    public volatile ConsoleHandler consoleHandler = null;

    public JavaLogger() {
        setLoggerName(null);
    }

    public JavaLogger(String loggerName) {
        setLoggerName(loggerName);
    }

    public synchronized void setLoggerName(String name) {
        logger = LogUtils.isEmpty(name)? Logger.getAnonymousLogger() : Logger.getLogger(name);
        // When the same name is set again, Logger.getLogger returns the same instance, so removing
        // the old handler first stops each record from being printed twice.
        if (consoleHandler != null) {
            logger.removeHandler(consoleHandler);
            consoleHandler.close();
        }
        consoleHandler = new ConsoleHandler();
        consoleHandler.setLevel(Level.ALL);
        consoleHandler.setFormatter(new RecordFormatter());
        logger.addHandler(consoleHandler);

        // Without this, records would also go to the root logger's handlers and appear a second
        // time in another format.
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.FINEST);
    }

    final private class RecordFormatter extends Formatter {
        @Override
        public String format(final LogRecord record) {
            // Prints the time as MM-dd HH:mm:ss.SSS, then threadId/loggerName, then level/message,
            // followed by the platform line separator. Because a new SimpleDateFormat is created
            // for each record, no instance is shared between threads.
            return String.format(Locale.US,"%s %d/%s %s/%s",
                    new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ENGLISH)
                            .format(new Date(record.getMillis())),
                    record.getThreadID(),
                    record.getLoggerName(),
                    record.getLevel(),
                    record.getMessage()
            ) + System.lineSeparator();
        }
    }

    @Override
    public void v(String context, String msg) {
        logger.log(JavaLevel.VERBOSE, formatMessage(context, msg));
    }

    @Override
    public void d(String context, String msg) {
        logger.log(JavaLevel.DEBUG, formatMessage(context, msg));
    }

    @Override
    public void i(String context, String msg) {
        logger.log(JavaLevel.INFO, formatMessage(context, msg));
    }

    @Override
    public void w(String context, String msg) {
        logger.log(JavaLevel.WARN, formatMessage(context, msg));
    }

    @Override
    public void e(String context, String msg) {
        logger.log(JavaLevel.ERROR, formatMessage(context, msg));
    }

    @Override
    public void e(String context, String msg, final Throwable tr) {
        logger.log(JavaLevel.ERROR, formatMessage(context, msg), tr);
    }

    /**
     * A null msg becomes empty, but a null context prints as "null"; for example,
     * formatMessage(null, "x") gives "null: x".
     */
    public static String formatMessage(final String context, final String msg) {
        return context + ": " + (msg == null? "" : msg);
    }
}
