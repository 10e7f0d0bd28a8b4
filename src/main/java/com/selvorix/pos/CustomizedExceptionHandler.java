/*
 * Handles uncaught exceptions by writing the message and stack trace to the error log, reporting
 * to Sentry, waiting up to one second for the flush, and then killing the process. writeReport
 * separately saves a report to a file under Crash_Reports on external storage, named by a
 * timestamp to the second.
 */
package com.selvorix.pos;

import android.os.Environment;
import android.util.Log;

import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pSentryEvents;

import io.sentry.Sentry;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {

    public String tag;
    public Thread.UncaughtExceptionHandler defaultHandler;

    public CustomizedExceptionHandler(String tag) {
        this.tag = tag;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public final void writeReport(String report) {
        try {
            File path = new File(Environment.getExternalStorageDirectory(), "Crash_Reports");
            if(!path.exists())
                path.mkdirs();
            SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String filename = df.format(new Date())+".STACKTRACE";
            File file = new File(path, filename);
            Writer fileWriter = new FileWriter(file);
            fileWriter.append(report);
            fileWriter.flush();
            fileWriter.close();
        } catch (Exception e) {
            // Failures such as storage being unavailable are only logged, never rethrown.
            Log.e("ExceptionHandler", e.getMessage());
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        final StringWriter errors = new StringWriter();
        final PrintWriter pw = new PrintWriter(errors);
        exception.printStackTrace(pw);
        String stacktrace = errors.toString();
        pw.close();
        pMessage.AddErrorLog("UncaughtException", exception.getMessage()+"\n"+stacktrace,exception);
        // Wrapping lets a Throwable that is not an Exception still be reported.
        pSentryEvents.reportEvent(new Exception(exception));
        // Flushing comes before close and the kill, since events still queued when the process
        // ends would be lost.
        Sentry.flush(1000);
        Sentry.close();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
