/*
 * Writes timestamped log entries to three sinks and reads a log file back as fixed-size text
 * blocks. AddSimpleEntry picks the sink by EntryKind. Some kinds go to a database callback
 * registered through setOnDBLog. The rest go to a java.util.logging FileHandler that is opened,
 * given one record and closed on every call. writeToFile appends pipe-separated lines to an
 * app-private file instead, and the block readers read the path built by GetLogFilename. The
 * writers synchronize on the String held in logFileName, so they exclude each other only while
 * that field keeps the same value.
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

public class pLogger {

    /**
     * This one value serves as the private file name for writeToFile, as the FileHandler file name
     * under the external /tmp path and as the last part of GetLogFilename. It is also the object
     * the writers lock on, so assigning a new value changes which lock they take.
     */
    public static String logFileName=  "logger.log";

    /**
     * Passed to FileHandler as its byte limit. With a count of 1, no older generation is kept when
     * the handler rotates at this size.
     */
    public final static int maxFileSize = 20*1024*1024; // 20 Megabytes

    /**
     * Builds an absolute path from the external storage root when its state is MEDIA_MOUNTED,
     * otherwise from the data directory. It then appends /Android/data/, the package name from
     * pBasics.GetPackageName, a slash and logFileName. Both block readers open this path.
     */
    public static String GetLogFilename() {
        String rutadir = "";
        String app = logFileName;
        String sdState = android.os.Environment.getExternalStorageState();

        File sdDir;

        // compareTo returning 0 means the state string equals MEDIA_MOUNTED exactly. Any other
        // state, read-only mounting included, falls back to the data directory.
        if (sdState.compareTo(android.os.Environment.MEDIA_MOUNTED) == 0) {
            sdDir = android.os.Environment.getExternalStorageDirectory();
            rutadir = sdDir.getAbsolutePath();
        } else {
            sdDir = android.os.Environment.getDataDirectory();
            rutadir = sdDir.getAbsolutePath();
        }
        rutadir += "/Android/data/" + pBasics.GetPackageName() + "/";
        rutadir += app;

        return rutadir;
    }

    /**
     * Returns s cut or space-padded to exactly n characters, so the fields line up in the
     * pipe-separated lines. A value that pBasics.isNotNullAndEmpty rejects is treated as empty and
     * comes back as n spaces. Example: padRight("abc", 6) gives "abc   " and padRight("abcdefgh",
     * 6) gives "abcdef".
     */
    public static String padRight(String s, int n) {
        if (!pBasics.isNotNullAndEmpty(s)) s = "";
        if (s.length()>n) s = s.substring(0,n);
        while (s.length() < n) s = s.concat(" ");
        return s;
    }

    /**
     * Formats day/month/year with 24-hour time to the second, in the default locale and time zone;
     * a null date gives an empty string. A new formatter is built on each call, so no formatter
     * instance is shared between callers.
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
     * Asks the PackageManager of psCommon's context for the running package's versionName. When
     * the package is not found it returns an empty string and prints the trace only with extended
     * logging on.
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
     * Appends one line to the app-private file named logFileName, opened through the context with
     * MODE_APPEND. The line reads date|version padded to 12|user code padded to 6|source padded to
     * 50|text. Any exception is swallowed and printed only when extended logging is on.
     */
    public static void writeToFile(String source, String text) {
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
                // getBytes encodes with the platform default charset, so the bytes on disk follow
                // that encoding.
                fos.write(toSave.getBytes());
                fos.close();
            }
        } catch(Exception e) {
            if (psCommon.INSTANCE.isExtendedLog())
                e.printStackTrace();
        }
    }

    /**
     * Passes source padded to 50, a pipe and the text, together with the current user code, to the
     * registered OnDBLog callback. With no callback set nothing is stored, and exceptions thrown
     * by the callback are caught here.
     */
    public static void writeToDatabase(String source, String text) {
        try {
            synchronized (logFileName) {
                String toSave =  padRight(source,50) + "|" + text;
                if (onDBLog != null) onDBLog.addSimpleEntry(psCommon.INSTANCE.getMCodigoUsuario(), toSave);
            }
        } catch(Exception e) {
            if (psCommon.INSTANCE.isExtendedLog())
                e.printStackTrace();
        }
    }

    /**
     * Opens a FileHandler in append mode on logFileName under the external /tmp path, publishes a
     * single INFO record and closes it, so no handler stays open between calls. If the handler
     * cannot be created, the entry is dropped.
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
            // SimpleFormatter prints a header with the time and the record's source class and
            // method, then the level and the message. The source fields are filled below with the
            // app version and user code rather than caller names.
            handler.setFormatter(new SimpleFormatter());
        } catch (IOException e) {
            if (psCommon.INSTANCE.isExtendedLog())
                e.printStackTrace();
        }

        if (handler!=null) {
            try {
                synchronized (logFileName) {
                    String toSave =  padRight(source,50) + "|" + text;
                    // This newline is added on top of the line separator SimpleFormatter writes
                    // after each message.
                    toSave+="\n";
                    LogRecord record = new LogRecord(Level.INFO, toSave);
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
     * Renders each entry with a non-null, non-byte-array value as [key:value], in whatever order
     * valueSet iterates. Example: code=A1 and qty=2 give "[code:A1][qty:2]" or the reverse. An
     * empty set gives "".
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
                // Byte arrays are recognised by the class simple name "byte[]" and skipped, so
                // binary values never reach the log text.
                if (!pBasics.isEquals(me.getValue().getClass().getSimpleName(),"byte[]")) {
                    Object value = me.getValue();
                    str += "[" + key + ":" + value + "]";
                }
            }
        }
        return str;
    }

    /**
     * Example: ConvertKeys("items", {"1", "2"}) returns "Keys: [items] Values: [1; 2; ]". Every
     * key, the last one included, is followed by "; ".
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
     * Publishes the whole list as one record through publishRecords.
     */
    public static void AddRawEntry(ArrayList<String> logs) {
        publishRecords(logs);
    }

    public enum EntryKind {
        Programming, Receipts, Documents, System, Login, Dummy, Other;

        /**
         * Returns a new array of the seven constants in declaration order on every call.
         */
        public static EntryKind[] getAll() {
            return new EntryKind[] {Programming, Receipts, Documents, System, Login, Dummy, Other};
        }
    }

    /**
     * Uses the same path and the same open-publish-close cycle as publishToFileHandler. The whole
     * list becomes the message of one INFO record, one entry per line, so a single header precedes
     * the batch. An empty list still publishes a record with an empty message.
     */
    public static void publishRecords(ArrayList<String> logs) {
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
                    String toSave =  "";
                    for (String entry : logs) {
                        toSave += entry + "\n";
                    }
                    LogRecord record = new LogRecord(Level.INFO, toSave);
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
     * Reads the file at GetLogFilename as UTF-8 one character at a time and cuts it into strings
     * of exactly 128 characters, padding the last one with spaces. Example: 300 characters give
     * two full blocks and a third of 44 characters plus 84 spaces. A missing or empty file gives
     * an empty list.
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
                    // The byte length is a large enough bound for the loop, because UTF-8 text
                    // never decodes to more characters than it has bytes.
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
            e1.printStackTrace();
        }
        return LstLinesBlocks;
    }

    /**
     * Reads the same file as UTF-8 in blocks of up to 64 characters. Unlike the 128-character
     * reader, it does not pad the last block, which may be shorter. Example: 150 characters give
     * blocks of 64, 64 and 22.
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
                    // size/64 + 1 passes are enough because the decoded text is never longer than
                    // the byte count. For example, a 150-byte file allows three blocks.
                    for (int i=0; i<= size/64; i++) {
                        char[] buffer = new char[64];
                        int n = 0, r;
                        while (n < 64 && (r = reader.read(buffer, n, 64 - n)) > 0) n += r;
                        // n is 0 only when the text is exhausted, for instance when the character
                        // count is an exact multiple of 64 or well below the byte count.
                        if (n == 0)
                            break;
                        LstLinesBlocks.add(String.valueOf(buffer, 0, n));
                    }
                } catch (UnsupportedEncodingException e1) {
                    if (psCommon.INSTANCE.isExtendedLog() && psCommon.INSTANCE.isExtendedLog())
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

    /**
     * Static, so one registration serves the whole process, and each setOnDBLog call replaces the
     * previous callback. Setting it to null turns off the database sink in writeToDatabase.
     */
    public static OnDBLog onDBLog = null;

    public interface OnDBLog {
        /**
         * Receives the user code and the already formatted source|text string.
         */
        void addSimpleEntry(String usuario, String text);
    }

    public static void setOnDBLog(OnDBLog onDBLog) {
        pLogger.onDBLog = onDBLog;
    }

    /**
     * Documents, Programming, Receipts and Login entries go to the database callback only when the
     * region setting DATA_LOG is true, and are dropped otherwise. System, Dummy and Other go to
     * the FileHandler file. For example, a Login entry with DATA_LOG false is written nowhere. A
     * null entryKind throws NullPointerException at the switch.
     */
    public static void AddSimpleEntry(EntryKind entryKind, String module, String message) {
        switch (entryKind) {
            case Documents:
            case Programming:
            case Receipts:
            case Login:
                if (psCommon.INSTANCE.getRegionConfigBoolean("DATA_LOG"))
                    writeToDatabase( module, message);
                break;
            default:
                publishToFileHandler(module, message);
                break;
        }
    }

}
