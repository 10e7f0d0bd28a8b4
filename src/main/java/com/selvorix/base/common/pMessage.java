/*
 * Keeps an app-private event log and shows message boxes. writeLog trims the log file first, then
 * appends one timestamped line. AddErrorLog builds an entry from a section, a message and a stack
 * trace and hands it to writeLog. The ShowMessage family maps pEnum.MessageKind onto a MessageBox
 * kind. When a box is closed or fails to open, the caller is resumed by posting a callback to the
 * main thread: either the one passed in, or the shared static onMessageCallback. File writes lock
 * on advCursor.CURSORES.
 */
package com.selvorix.base.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selvorix.components.messages.MessageBox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class pMessage {
    /**
     * Size limit in bytes (5 MiB) that makes trimLogFile cut the file down.
     */
    public static final long maxLogFileSize = 5 * 1024 * 1024;

    // Keeps only the tail of the log once it grows past maxLogFileSize
    static public void trimLogFile() {
        File file = new File(psCommon.INSTANCE.getContext().getFilesDir(), eventsLogFileName);
        if (file.exists()) {
            if (file.length() > maxLogFileSize) {
                long fileSize = file.length();
                // Number of characters to drop from the front so that about maxLogFileSize plus
                // 4096 remain. For example, a 6291456-byte file gives 6291456 - 5246976 = 1044480.
                long startPoint = fileSize - (maxLogFileSize + 4096);
                long currPoint = 0;
                String line;

                // The backup name is the log name with "events.old" appended, and it sits in the
                // same files directory. A leftover backup from an earlier run is removed so the
                // rename can take its place.
                File fileOld = new File(psCommon.INSTANCE.getContext().getFilesDir(), eventsLogFileName+"events.old");
                if (fileOld.exists()) {
                    fileOld.delete();
                }

                file.renameTo(fileOld);
                try {
                    FileInputStream istream = psCommon.INSTANCE.getContext().openFileInput(eventsLogFileName+"events.old");
                    // The log was just renamed away, so append mode here starts a fresh file that
                    // holds only the kept tail.
                    FileOutputStream ostream = psCommon.INSTANCE.getContext().openFileOutput(eventsLogFileName, Context.MODE_APPEND | Context.MODE_PRIVATE);
                    InputStreamReader reader = new InputStreamReader(istream);
                    BufferedReader buffered = new BufferedReader(reader);
                    line = buffered.readLine();
                    while (line != null) {
                        // Lines are skipped whole, and each adds its character count plus 2 for
                        // the line break, until the running count passes startPoint. The line that
                        // pushes the count past startPoint is itself skipped. Every later line is
                        // copied and ends with CRLF. Once copying starts, currPoint stops growing.
                        if (currPoint > startPoint) {
                            ostream.write(line.getBytes());
                            ostream.write("\r\n".getBytes());
                        } else {
                            currPoint += (line.length()+2);
                        }
                        line = buffered.readLine();
                    }
                    buffered.close();
                    istream.close();
                    ostream.close();
                } catch (Exception e) {
                    if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
                }

                // The backup is deleted once the copy loop has ended, whether the loop finished or
                // threw.
                file = new File(psCommon.INSTANCE.getContext().getFilesDir(), eventsLogFileName+"events.old");
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    public static final String eventsLogFileName = "events.log";
    /**
     * Runs trimLogFile before taking the lock, then appends under advCursor.CURSORES. A non-null
     * text is written as "dd/MM/yyyy HH:mm:ss text" plus CRLF. A null text writes only a bare
     * CRLF, with no timestamp. Any I/O error is swallowed and printed only when extended logging
     * is on.
     */
    public static void writeLog(String text) {

        trimLogFile();

        FileOutputStream ostream;
        try {
            synchronized (advCursor.CURSORES) {
                ostream = psCommon.INSTANCE.getContext().openFileOutput(eventsLogFileName, Context.MODE_APPEND | Context.MODE_PRIVATE);
                if (text != null) text = getSpainFromDate(new Date()) + " " + text;
                text = text != null? text + "\r\n" : "\r\n";
                ostream.write(text.getBytes());
                ostream.close();
            }
        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
        }
    }

    /**
     * Formats as day/month/four-digit-year and 24-hour time, using the default locale and time
     * zone, and returns "" for null. A new SimpleDateFormat is built on each call because that
     * class is not safe to share between threads.
     */
    public static String getSpainFromDate(Date d) {
        if (d == null) return "";

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        StringBuilder builder = new StringBuilder(sdf.format(d));
        return builder.toString();
    }

    /**
     * Writes to logcat only when extended logging is on and logCat is true. The file entry is
     * written regardless of logCat.
     */
    public static void AddErrorLog(String section, String message, Throwable e, boolean logCat) {
        if ((psCommon.INSTANCE.isExtendedLog()) && (logCat)) {
            Log.e(section, message, e);
        }

        try {
            // writeLog takes the same monitor again, which is allowed because Java monitors are
            // reentrant.
            synchronized (advCursor.CURSORES) {
                // When all three inputs are null, only a blank line goes to the file.
                if ((section == null) && (message == null) && (e == null)) {
                    writeLog(null);
                    return;
                }
                String toExec = "";
                // pragmaKind (pPragma.PragmaKindEnum) only names POS builds, so the log table prefix is POS.
                String tName = "POS";
                Date d = new Date();
                toExec = getSpainFromDate(d);
                // The section becomes a prefix. For example, section "Sync" with a null message
                // gives "<Sync> NO MESSAGE". With no section, the message stays as it is, or
                // becomes "NO SECTION & NO MESSAGE" when it is null too.
                if (section != null) {
                    if ((message != null))
                        message = "<" + section + "> " + message;
                    else
                        message = "<" + section + "> " + "NO MESSAGE";
                } else {
                    if ((message == null))
                        message = "NO SECTION & NO MESSAGE";
                }
                // Appends the full stack trace and then e.getCause(). String concatenation turns a
                // null cause into the text "null".
                if (e != null) {
                    try {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        message = message + "\r\n" + sw.toString() + "\r\n" + e.getCause();
                    } catch (Exception ignored) {}
                }
                writeLog(message);
            }
        } catch (Exception ex) {
            if (psCommon.INSTANCE.isExtendedLog()) ex.printStackTrace();
        }
    }

    /**
     * Only writes to logcat, and only when extended logging is on. Nothing is written to the
     * events file.
     */
    public static void AddErrorLog(String tag, String datatoLog) {
        if (psCommon.INSTANCE.isExtendedLog()) {
            Log.e(tag, datatoLog);
        }
    }

    public static void AddErrorLog(String section, String message, Throwable e) {
        AddErrorLog(section, message, e, true);
    }

    /**
     * Delegates with a null throwable through the three-argument overload, which passes logCat
     * true.
     */
    public static void AddErrorLog(String section, String message, boolean logCat) {
        AddErrorLog(section, message, null);
    }


    /**
     * Shows an Information box. On close, it resumes through the shared onMessageCallback, not a
     * per-call callback.
     */
    public static void ShowMessage(Context Context, String Title, String Message) {
        ShowMessage(Context, Title, Message, pEnum.MessageKind.Information);
    }

    /**
     * Caps the text at 12 lines, and any of Ok, Cancel or Neutral posts the given callback. A null
     * MessageKind makes the switch throw NullPointerException before the try is reached.
     */
    public static void ShowMessageWithMaxLines(Context Context, String Title, String Message, pEnum.MessageKind MessageKind, final OnMessageCallback callback) {
        MessageBox.MessageBoxKind kind = MessageBox.MessageBoxKind.Information;
        switch (MessageKind) {
            case Information:
                kind = MessageBox.MessageBoxKind.Information;
                break;
            case Question:
                kind = MessageBox.MessageBoxKind.Question;
                break;
            case Alert:
                kind = MessageBox.MessageBoxKind.Alert;
                break;
            case Error:
                kind = MessageBox.MessageBoxKind.Error;
                break;
        }
        try {
            new MessageBox(Title, Message, Context, kind, (dialog, resultKind) -> {
                switch (resultKind) {
                    case Ok:
                        CallMessageCallback(Context, callback);
                        break;
                    case Cancel:
                        CallMessageCallback(Context, callback);
                        break;
                    case Neutral:
                        CallMessageCallback(Context, callback);
                        break;
                }
            }).setMaxLines(12).RunNoModal();
        } catch (Exception e) {
            // On failure the callback passed in still runs, so the caller is resumed.
            CallMessageCallback(Context, callback);
            if (psCommon.INSTANCE.isExtendedLog()) Log.e("ShowMessage", e.getMessage());
        }
    }

    public static void ShowWarningMessage(Context Context, String Title, String Message) {
        ShowMessage(Context, Title, Message, pEnum.MessageKind.Alert);
    }

    /**
     * Any result from the box posts the callback. ExtendedInfo is attached before the box is run.
     */
    public static void ShowMessageInformation(Context Context, String Title, String Message, String ExtendedInfo, OnMessageCallback callback) {
        try {
            MessageBox messageBox = new MessageBox(Title, Message, Context, MessageBox.MessageBoxKind.Information, (dialog, resultKind) -> CallMessageCallback(Context, callback));
            messageBox.setExtendedInfo(ExtendedInfo);
            messageBox.RunNoModal();
        } catch (Exception e) {
            CallMessageCallback(Context, callback);
            if (psCommon.INSTANCE.isExtendedLog()) Log.e("ShowMessage", e.getMessage());
        }
    }

    /**
     * Every outcome, including a failure to build the box, goes through
     * CallMessageCallback(Context). That fires whatever onMessageCallback holds at the moment the
     * posted task runs.
     */
    public static void ShowMessage(Context Context, String Title, String Message, pEnum.MessageKind MessageKind) {
        MessageBox.MessageBoxKind kind = MessageBox.MessageBoxKind.Information;
        switch (MessageKind) {
            case Information:
                kind = MessageBox.MessageBoxKind.Information;
                break;
            case Question:
                kind = MessageBox.MessageBoxKind.Question;
                break;
            case Alert:
                kind = MessageBox.MessageBoxKind.Alert;
                break;
            case Error:
                kind = MessageBox.MessageBoxKind.Error;
                break;
        }
        try {
            new MessageBox(Title, Message, Context, kind, (dialog, resultKind) -> {
                switch (resultKind) {
                    case Ok:
                        CallMessageCallback(Context);
                        break;
                    case Cancel:
                        CallMessageCallback(Context);
                        break;
                    case Neutral:
                        CallMessageCallback(Context);
                        break;
                }
            }).RunNoModal();
        } catch (Exception e) {
            CallMessageCallback(Context);
            if (psCommon.INSTANCE.isExtendedLog()) Log.e("ShowMessage", e.getMessage());
        }
    }

    public static void ShowMessage(Context Context, String Title, String Message, pEnum.MessageKind MessageKind, OnMessageCallback callback) {
        ShowMessage(Context, Title, Message, MessageKind,-1, callback);
    }

    /**
     * Adds a countdown on the Ok choice with maxSeconds as its length. The five-argument overload
     * passes -1 here.
     */
    public static void ShowMessage(Context Context, String Title, String Message, pEnum.MessageKind MessageKind, int maxSeconds, OnMessageCallback callback) {
        MessageBox.MessageBoxKind kind = MessageBox.MessageBoxKind.Information;
        switch (MessageKind) {
            case Information:
                kind = MessageBox.MessageBoxKind.Information;
                break;
            case Question:
                kind = MessageBox.MessageBoxKind.Question;
                break;
            case Alert:
                kind = MessageBox.MessageBoxKind.Alert;
                break;
            case Error:
                kind = MessageBox.MessageBoxKind.Error;
                break;
        }
        try {
            new MessageBox(Title, Message, Context, kind, (dialog, resultKind) -> {
                switch (resultKind) {
                    case Ok:
                        CallMessageCallback(Context, callback);
                        break;
                    case Cancel:
                        CallMessageCallback(Context, callback);
                        break;
                    case Neutral:
                        CallMessageCallback(Context, callback);
                        break;
                }
            }).setCountdownKind(MessageBox.CountdownKind.Ok).setCountdownTimer(maxSeconds).RunNoModal();
        } catch (Exception e) {
            CallMessageCallback(Context, callback);
            if (psCommon.INSTANCE.isExtendedLog()) Log.e("ShowMessage", e.getMessage());
        }
    }

    public interface OnMessageCallback {
        void MessageCallback();
    }

    /**
     * Single process-wide slot: each setOnMessageCallback replaces the previous listener. It is
     * read only when the posted task runs, so a listener set after the box appears still receives
     * the call.
     */
    public static OnMessageCallback onMessageCallback = null;

    public static void setOnMessageCallback(OnMessageCallback on) {
        onMessageCallback = on;
    }

    public static void removeOnMessageCallback() {
        onMessageCallback = null;
    }

    public static void notifyMessageCallback() {
        if (onMessageCallback != null) onMessageCallback.MessageCallback();
    }

    /**
     * Always queues the call on the context's main looper, even when the caller is already on the
     * main thread. The callback therefore runs after the current task returns. c must be non-null;
     * a null cb makes the task do nothing.
     */
    public static void CallMessageCallback(final Context c, OnMessageCallback cb) {
        Handler mainHandler = new Handler(c.getMainLooper());
        Runnable myRunnable = () -> {
            if (cb != null) cb.MessageCallback();
        };
        mainHandler.post(myRunnable);
    }
    /**
     * Uses the process main looper, so the context argument is not consulted and may be null.
     */
    public static void CallMessageCallback(final Context c) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = () -> {
            notifyMessageCallback();
        };
        mainHandler.post(myRunnable);
    }

    public static void logDiffTime(String section, String message, Boolean reset) {
    }

    /**
     * Returns the package's versionName, or "" when the package manager cannot find the app's own
     * package.
     */
    public static String GetVersion() {
        String version = "";
        try {
            PackageManager manager = psCommon.INSTANCE.getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(psCommon.INSTANCE.getContext().getPackageName(), PackageManager.GET_META_DATA);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
        }
        return version;
    }
}
