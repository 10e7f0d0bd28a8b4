/*
 * Appends diagnostic text to one log file and offers helpers that format ContentValues, query
 * keys, dates and fixed-width fields for entries. Each write opens a fresh FileHandler in append
 * mode, publishes one INFO record through a SimpleFormatter and closes it, so nothing stays open
 * between calls. Open or write failures are only printed and the entry is lost.
 */
package com.selvorix.pos.exporters.kds.v1.utils;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class cKdsLog {
    /**
     * Size limit handed to each FileHandler: 100 * 1024 * 1024 = 104,857,600 bytes, with a file
     * count of one.
     */
    public static final int maxFileSize = 100 * 1024 * 1024;
    /**
     * Used both as the file name in GetLogFilename and as the lock object of both write methods.
     */
    public static String logFileName = "kdslogger.log";


    public static void AddRawEntry(ArrayList<String> msg) {
        writeRawEntries(msg);
    }

    public static void AddSimpleEntry(String msg1,String msg2) {
        writeSimpleEntry(msg1,msg2);
    }

    /**
     * Emits one bracketed pair per entry in valueSet order, skipping nulls and byte arrays;
     * code=A1, qty=3 gives [code:A1][qty:3], and an empty set gives an empty string.
     */
    public static String ConvertContentValues(ContentValues data) {
        String out;

        out = "";

        for (Map.Entry<String, Object> i:data.valueSet()) {
            if ((i.getValue()!=null) && (!pBasics.isEquals(i.getValue().getClass().getSimpleName(),"byte[]"))) {
                out = out + "["+i.getKey()+":"+i.getValue()+"]";
            }
        }

        return out;
    }

    /**
     * With where id=? and values 5, 7 the result is Keys: [id=?] Values: [5; 7; ]; a null array
     * throws NullPointerException.
     */
    public static String ConvertKeys(String where, String[] Values) {
        String out = "Keys: [" + where + "] Values: [";
        for (String s:Values) out = out + s + "; ";
        out = out + "]";

        return out;
    }

    public static String GetLogFilename() {
        String extpath = "";
        String fileName;

        fileName = logFileName;

        // Falls back to the internal data directory when external storage is not mounted.
        if (Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED)==0)
            extpath = Environment.getExternalStorageDirectory().getAbsolutePath();
        else
            extpath = Environment.getDataDirectory().getAbsolutePath();

        fileName = extpath + "/Android/data/" + pBasics.GetPackageName() + "/" + fileName;
        return fileName;
    }

    /**
     * Pads with spaces or cuts to exactly width characters: (AB, 6) gives AB plus four spaces,
     * (ABCDEFGH, 6) gives ABCDEF; a negative width makes substring throw.
     */
    public static String fixLength(String value,int width) {
        if (!pBasics.isNotNullAndEmpty(value)) value = "";
        String out;

        out = value;

        if (out.length()>width) out = out.substring(0,width);

        while (out.length()<width) out = out + " ";

        return out;
    }

    public static String formatDate(Date val) {
        // Day/month/four-digit year with 24-hour time, using a new formatter per call; null gives
        // an empty string.
        if (val!=null) {
            DateFormat formattedDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            return new StringBuilder(formattedDate.format(val)).toString();
        }

        return "";
    }

    public static String getAppVersion() {
        // Returns the versionName of the app's own package, or an empty string if the lookup
        // fails.
        PackageManager manager = psCommon.INSTANCE.getContext().getPackageManager();
        PackageInfo info;

        try {
            info = manager.getPackageInfo(
                    psCommon.INSTANCE.getContext().getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }

        return info.versionName;
    }

    public static void writeRawEntries(ArrayList<String> values) {
        String logName;
        FileHandler handler = null;
        logName = GetLogFilename();
        try {
            handler = new FileHandler(logName,  maxFileSize, 1, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (handler != null) {
            handler.setFormatter(new SimpleFormatter());

            try {
                // Every value is followed by a newline, so an empty list publishes an empty
                // message.
                synchronized (logFileName) {
                    String log = "";
                    for (String i:values) {
                        log = log + i + "\n";
                    }
                    LogRecord lr2 = new LogRecord(Level.INFO, log);
                    // SimpleFormatter prints the source class and method in the header line, so
                    // each raw entry shows the app version and the user code fitted to six
                    // characters.
                    lr2.setSourceClassName("SelvoRix " + getAppVersion());
                    lr2.setSourceMethodName("User: " + fixLength(psCommon.INSTANCE.getMCodigoUsuario(), 6));
                    handler.publish(lr2);
                    handler.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
}

    public static void writeSimpleEntry(String msg1, String msg2) {
        String logName;
        FileHandler handler = null;
        logName = GetLogFilename();
        try {
            handler = new FileHandler(logName,  maxFileSize, 1, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (handler != null) {
            handler.setFormatter(new SimpleFormatter());

            try {
                synchronized (logFileName) {
                    String log = "";

                    // Three lines: current time, Action: with msg1, then msg2; no source or user
                    // is set, unlike writeRawEntries.
                    log = log + formatDate(new Date())+"\n";
                    log = log + "Action: "+msg1+"\n";
                    log = log + msg2 + "\n";

                    LogRecord lr0 = new LogRecord(Level.INFO,log);

                    handler.publish(lr0);
                    handler.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
