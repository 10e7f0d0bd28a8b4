/*
 * Writes log entries to a separate, smaller file and reads it back in fixed-size text blocks.
 * AddSimpleEntry goes straight to a java.util.logging FileHandler that is opened, given one record
 * and closed on each call. GetLogFilename names that same file under the external /tmp path, so
 * the block readers return what the handler wrote. writeLine appends pipe-separated lines to an
 * app-private file of the same name instead. The writers synchronize on the String held in
 * logFileName.
 */
package com.selvorix.base.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class pLoggerSimple {

    /**
     * Names both the FileHandler file under the external /tmp path and the private file used by
     * writeLine. The writers also lock on this value.
     */
    public static String logFileName=  "loggersimple.log";

    /**
     * The FileHandler byte limit, one twentieth of pLogger's. With a count of 1, no older
     * generation is kept when the handler rotates.
     */
    public final static int maxFileSize = 1024*1024; // 1 Megabytes

    /**
     * Joins the external /tmp path with logFileName, giving the same path publishToFileHandler
     * hands to its FileHandler. The local variable only copies the static field.
     */
    public static String GetLogFilename() {
        String logFileName = pLoggerSimple.logFileName;
        return pExternalStorage.getExternalStoragePath("/tmp") + "/" + logFileName;
    }

    /**
     * Cuts or space-pads s to n characters. A value rejected by pBasics.isNotNullAndEmpty counts
     * as empty, so a null user code becomes six spaces.
     */
    public static String padRight(String s, int n) {
        if (!pBasics.isNotNullAndEmpty(s)) s = "";
        if (s.length()>n) s = s.substring(0,n);
        while (s.length() < n) s = s.concat(" ");
        return s;
    }

    /**
     * Day/month/year with 24-hour time to the second; a null date gives an empty string.
     */
    public static String formatDate(Date fecha) {
        String str = "";
        if (fecha != null) {
            SimpleDateFormat out = null;
            out = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            str = out.format(fecha);
        }
        return str;
    }

    /**
     * Returns the running package's versionName, or an empty string when the package lookup fails.
     */
    public static String getAppVersion() {
        String retorno = "";
        PackageManager pm = psCommon.INSTANCE.getContext().getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(psCommon.INSTANCE.getContext().getPackageName(), PackageManager.GET_META_DATA);
            retorno = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            if (psCommon.INSTANCE.isExtendedLog())
                e.printStackTrace();
        }
        return retorno;
    }

    /**
     * Appends date|version(12)|user(6)|source(50)|text and a newline to the app-private file named
     * logFileName. That file is separate from the one GetLogFilename names. Failures are
     * swallowed.
     */
    public static void writeLine(String source, String text) {
        try {
            synchronized (logFileName) {
                FileOutputStream fos = null;
                fos = psCommon.INSTANCE.getContext().openFileOutput(logFileName, Context.MODE_PRIVATE | Context.MODE_APPEND);
                String toSave = "";
                toSave += formatDate(new Date());
                toSave += "|";
                toSave += padRight(getAppVersion(),12);
                toSave += "|";
                toSave += padRight(psCommon.INSTANCE.getMCodigoUsuario(),6);
                toSave += "|";
                toSave += padRight(source,50);
                toSave += "|";
                toSave += text;
                String nl = "\n";
                toSave += nl;
                fos.write(toSave.getBytes());
                fos.close();
            }
        } catch(Exception e) {
            if (psCommon.INSTANCE.isExtendedLog())
                e.printStackTrace();
        }
    }

    /**
     * Creates the FileHandler in append mode and publishes one INFO record of source padded to 50,
     * a pipe and the text, then closes the handler. If the handler cannot be opened, the entry is
     * dropped.
     */
    public static void publishToFileHandler(String source, String text) {
        String dirCache =  pExternalStorage.getExternalStoragePath("/tmp");
        String filePath = logFileName;
        FileHandler handler = null;
        boolean append = true;
        int limit = maxFileSize;
        int count = 1;
        try {
            handler = new FileHandler(dirCache+"/"+filePath, limit, count, append);
            handler.setFormatter(new SimpleFormatter());
        } catch (IOException e) {
            if (psCommon.INSTANCE.isExtendedLog())
                e.printStackTrace();
        }

        if (handler!=null) {
            try {
                synchronized (logFileName) {
                    String toSave =  padRight(source,50) + "|" + text;
                    toSave+="\n";
                    LogRecord record = new LogRecord(Level.INFO, toSave);
                    // The version and user code travel in the source class and method fields,
                    // which SimpleFormatter prints in each record's header line.
                    record.setSourceClassName("TillApp " + getAppVersion());
                    record.setSourceMethodName("USER: " +padRight(psCommon.INSTANCE.getMCodigoUsuario(),6));
                    handler.publish(record);
                    handler.close();
                }
            } catch(Exception e) {
                if (psCommon.INSTANCE.isExtendedLog())
                    e.printStackTrace();
             }
        }
    }

    /**
     * Renders entries with non-null, non-byte-array values as [key:value] in valueSet order.
     * Example: code=A1 and qty=2 give "[code:A1][qty:2]" or the reverse.
     */
    public static String ConvertContentValues(ContentValues v) {
        String str = "";
        Set<Map.Entry<String, Object>> s = v.valueSet();
        Iterator itr = s.iterator();
        while(itr.hasNext())
        {
            Map.Entry me = (Map.Entry)itr.next();
            String key = (String)me.getKey();
            if (me.getValue()!=null) {
                if (!pBasics.isEquals(me.getValue().getClass().getSimpleName(),"byte[]")) {
                    Object value = me.getValue();
                    str += "[" + key + ":" + value + "]";
                }
            }
        }
        return str;
    }

    /**
     * Example: ConvertKeys("items", {"1", "2"}) returns "Keys: [items] Values: [1; 2; ]".
     */
    public static String ConvertKeys(String tableName, String[] keys) {
        String str = "";
        str += "Keys: [" + tableName + "] Values: [";
        for (String key : keys) {
            str += key +"; ";
        }
        str += "]";
        return str;

    }

    /**
     * Every entry goes to the FileHandler file; there is no routing by kind and no database sink
     * here.
     */
    public static void AddSimpleEntry(String module, String message) {
        publishToFileHandler(module, message);
    }

    /**
     * Returns 128-character blocks of the file at GetLogFilename, with the last block padded with
     * spaces. Example: 130 characters give one full block and one block of 2 characters plus 126
     * spaces. A missing or empty file gives an empty list.
     */
    public static ArrayList<String> GetLogContentIn128BytesBlocks() {
        ArrayList<String> LstLinesBlocks = new ArrayList<>();
        String fileName = GetLogFilename();
        File file = new File(fileName);
        long size = file.length();
        InputStream is = null;
        try {
            is = new FileInputStream(fileName);
            if(size > 0) {
                BufferedReader reader;
                try {
                    reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    char[] buffer = new char[1];
                    String sBuffer = "";
                    // The byte count is a large enough bound for the one-character reads, because
                    // the decoded text is never longer than the byte count.
                    for (int i = 0; i < size; i++) {
                        // the byte size can exceed the character count, so stop at the end of the text
                        if (reader.read(buffer, 0, 1) < 0)
                            break;
                        sBuffer+= String.valueOf(buffer);
                        if (sBuffer.length() >= 128) {
                            LstLinesBlocks.add(sBuffer);
                            sBuffer = "";
                        }
                    }
                    if (sBuffer.length() > 0) {
                        while (sBuffer.length() < 128)
                            sBuffer = sBuffer + " ";
                        LstLinesBlocks.add(sBuffer);
                    }

                } catch (UnsupportedEncodingException e1) {
                    if (psCommon.INSTANCE.isExtendedLog())
                        e1.printStackTrace();
                    // On a read error, the full blocks collected so far are returned and the
                    // partial block is dropped.
                    return LstLinesBlocks;
                } catch (IOException e) {
                    if (psCommon.INSTANCE.isExtendedLog())
                        e.printStackTrace();
                    return LstLinesBlocks;
                }
                try {
                    is.close();
                } catch (IOException e) {
                    if (psCommon.INSTANCE.isExtendedLog())
                        e.printStackTrace();
                }
            }
        } catch (IOException e1) {
            if (psCommon.INSTANCE.isExtendedLog())
                e1.printStackTrace();
        }
        return LstLinesBlocks;
    }

    /**
     * Returns blocks of at most 64 characters and leaves the last one unpadded. Each block comes
     * from one read call, so its length is whatever that call returns.
     */
    public static ArrayList<String> GetLogContentIn64BytesBlocks() {
        ArrayList<String> LstLinesBlocks = new ArrayList<>();
        String fileName = GetLogFilename();
        File file = new File(fileName);
        long size = file.length();
        InputStream is = null;
        try {
            is = new FileInputStream(fileName);

            if(size > 0) {
                BufferedReader reader;
                try {
                    reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    // Allows size/64 + 1 passes, for example three for a 150-byte file.
                    for (int i=0; i<= size/64; i++) {
                        char[] buffer = new char[64];
                        int read = reader.read(buffer, 0, 64);
                        // A result of -1 at end of stream, or 0, stops reading and keeps the
                        // blocks already added.
                        if (read <= 0)
                            break;
                        LstLinesBlocks.add(String.valueOf(buffer, 0, read));
                    }
                } catch (UnsupportedEncodingException e1) {
                    if (psCommon.INSTANCE.isExtendedLog())
                        e1.printStackTrace();
                    return LstLinesBlocks;
                } catch (IOException e) {
                    if (psCommon.INSTANCE.isExtendedLog())
                        e.printStackTrace();
                    return LstLinesBlocks;
                }
                try {
                    is.close();
                } catch (IOException e) {
                    if (psCommon.INSTANCE.isExtendedLog())
                        e.printStackTrace();
                }
            }
        } catch (IOException e1) {
            if (psCommon.INSTANCE.isExtendedLog())
                e1.printStackTrace();
        }
        return LstLinesBlocks;
    }

}
