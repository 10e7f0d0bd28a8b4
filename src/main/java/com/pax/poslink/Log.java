/*
 * Routes log output to a RealLog backend. The backend is either a static default shared by
 * instances without their own, or a per-instance one built from a SubLogSetting. writeLog checks
 * the message, the on/off switch, the output directory and the level, then formats the text, hands
 * it on and prunes expired logs. All of this runs under a lock on Log.class, which initLog also
 * takes. The convert2Hex helpers make raw message text printable.
 */
package com.pax.poslink;

import com.pax.poslink.log.LogUtil;
import com.pax.poslink.log.SubLogSetting;
import com.pax.poslink.util.JavaRealLogImpl;
import com.pax.poslink.util.RealLog;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * This is the POSLink log facade, default implementation is JavaRealLogImpl,
 * the real implementation can be replaced with setRealLogImpl.
 */
public class Log {

    public static final int CONVERT_HEX_SEND = 0;
    public static final int CONVERT_HEX_RECV = 1;

    private SubLogSetting subLogSetting;

    //default is real log java implemention
    private RealLog realLog;

    /**
     * Used by every instance without its own backend, and always by exceptionLog. It is volatile
     * so that a swap made by setRealLogImpl is seen by other threads.
     */
    private static volatile RealLog defaultRealLog = new JavaRealLogImpl();

    public static void setRealLogImpl(RealLog realLog) {
        Log.defaultRealLog = realLog;

        synchronized (Log.class) {
            Log.defaultRealLog.configure();
        }
    }

    public Log() {
        initLog();
    }

    public Log(SubLogSetting setting) {
        this.subLogSetting = setting;

        //default is real log java implemention
        realLog = new JavaRealLogImpl(setting);

        initLog();
    }

    //call file path
    public static String _FILE_() {
        // Element 0 is this method's own frame, so element 1 is the caller. _FUNC_ and _LINE_ use
        // the same index for the method name and the line number.
        return new Throwable().getStackTrace()[1].getFileName();
    }

    //call method
    public static String _FUNC_() {
        return new Throwable().getStackTrace()[1].getMethodName();
    }

    //call line number
    public static int _LINE_() {
        return new Throwable().getStackTrace()[1].getLineNumber();
    }

    /**
     * An instance built with a SubLogSetting follows that setting's switch; otherwise the global
     * LogSetting switch applies.
     */
    private boolean isLoggableNow() {
        if (realLog == null)
            return LogSetting.isLoggable();

        return subLogSetting.isbLoggable();
    }

    private LogSetting.LOGLEVEL currentLogLevel() {
        if (subLogSetting != null) {
            return subLogSetting.getLogLevel();
        }
        return LogSetting.getLevel();
    }

    private String currentLogFilePath() {
        if (subLogSetting != null) {
            return subLogSetting.getLogFilePath();
        }
        return LogSetting.getOutputPath();
    }

    /**
     * Returns "" whenever global logging is off. Each char below 0x20 or above 0x7f becomes two
     * hex digits of its low byte in brackets, so a carriage return shows as [0d], while 0x7f
     * itself is kept as is.
     */
    public static String convert2Hex(String sOriginal) {
        String ret = "";
        StringBuilder sb = new StringBuilder();
        String hexpart;

        if (!LogSetting.isLoggable()) {
            return "";
        }
        for (int i = 0; i < sOriginal.length(); i++) {
            if (sOriginal.charAt(i) < 0x20 || sOriginal.charAt(i) > 0x7f) {
                sb.append("[");
                hexpart = Integer.toHexString((sOriginal.charAt(i) >> 4) & 0x000f);
                sb.append(hexpart);
                hexpart = Integer.toHexString(sOriginal.charAt(i) & 0x000f);
                sb.append(hexpart);
                sb.append("]");
            } else {
                sb.append(sOriginal.charAt(i));
            }
        }
        ret = sb.toString();
        return ret;
    }

    public static String convert2Hex(String prefix, byte[] content, int offset, int length,
                                     int type) {
        String sOriginal = null;
        try {
            // ISO-8859-1 maps each byte to the char of the same value, so bytes 0x80 to 0xff all
            // come out escaped. The prefix is escaped along with the content.
            sOriginal = new String(content, offset, length, "iso-8859-1");
            return convert2Hex(prefix + sOriginal, type);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String convert2Hex(byte[] content, int offset, int length, int type) {
        return convert2Hex("", content, offset, length, type);
    }

    public static String convert2Hex(String sOriginal, int type) {
        String ret = "";
        // Any type other than CONVERT_HEX_SEND is labelled as received.
        if (type == CONVERT_HEX_SEND) {
            ret = "Send Message =" + convert2Hex(sOriginal);
        } else {
            ret = "Receive Message =" + convert2Hex(sOriginal);
        }
        return ret;
    }

    public static void exceptionLog(Throwable e) {
        // Takes the file and line from the top frame of the throwable's stack trace and always
        // writes to the shared default backend, with the throwable attached.
        StackTraceElement s = e.getStackTrace()[0];
        String logContent = "{" + "}" + "ERROR:" + "[" + s.getFileName() + "-" + s.getLineNumber() + " ] " + e.getClass().getSimpleName() + " : " + e.getMessage();
        defaultRealLog.error(logContent, e);
    }

    @Deprecated
    public void writeLog(int logLevel, String fileName, int lineNumber, String methodName, String content) {
        synchronized (Log.class) {
            if (content == null) {
                return;
            }

            if (!isLoggableNow()) {
                return;
            }

            File checkFile = new File(currentLogFilePath());

            // A changed path or file name, flagged in LogSetting, triggers reconfiguration before
            // the directory check. If the path is not an existing directory, nothing is written.
            if (LogSetting.isIsNeedConfigure()) {
                initLog();
            }

            if (!checkFile.isDirectory()) {
                return;
            }

            // Levels are compared by ordinal, with ERROR as 0 and DEBUG as 1. At level DEBUG both
            // kinds pass; at level ERROR a DEBUG message (1 > 0) is dropped.
            if(logLevel>currentLogLevel().ordinal())
                return;
            // Content is filtered by LogUtil before the header with file, line, method, thread id
            // and current com is added. DEBUG messages go out through info.
            content = LogUtil.filterLog(content);
            if (logLevel == LogSetting.LOGLEVEL.ERROR.ordinal()) {
                String logContent = "{" + "}" + "ERROR:" + "[" + fileName + "-" + lineNumber + " ] " + methodName + " [ "  + Thread.currentThread().getId() + " ] " + "{" + AbstractPosLink.getCurrentCom() + "} :" + content;
                if (realLog != null)
                    realLog.error(logContent);
                else
                    defaultRealLog.error(logContent);
            }

            if (logLevel == LogSetting.LOGLEVEL.DEBUG.ordinal()) {
                String logContent = "{" + "}" + "DEBUG:" + "[" + fileName + "-" + lineNumber + " ] " + methodName + " [ " + Thread.currentThread().getId() + " ] " + "{" + AbstractPosLink.getCurrentCom() + "} :" + content;
                if (realLog == null)
                    defaultRealLog.info(logContent);
                else
                    realLog.info(logContent);
            }

            // Expired logs are pruned on each call that gets past the checks above, through the
            // same backend that wrote the message.
            if (realLog != null) {
                realLog.deleteExpiredLog();
            } else {
                defaultRealLog.deleteExpiredLog();
            }
        }
    }

    public void initLog() {
        try {
            synchronized (Log.class) {
                // Only the default path clears LogSetting's reconfigure flag. Failures are
                // reported through exceptionLog instead of being thrown.
                if (realLog == null) {
                    defaultRealLog.configure();
                    LogSetting.setIsNeedConfigure(false);
                } else {
                    realLog.configure();
                }
            }
        } catch (Exception e) {
            exceptionLog(e);
        }
    }
}
