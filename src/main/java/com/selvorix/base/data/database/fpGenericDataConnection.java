/*
 * Keeps one SQLite database handle as a plain Object and opens it either in memory or from a file
 * path. The file path is optionally prefixed with external storage. The static helpers cast that
 * Object back to SQLiteDatabase, and each does nothing, or returns -1 or null, when the handle is
 * null. An instance must be opened with openDataConnection before its database field is passed to
 * the helpers. closeDataConnection ends the handle and clears isConnectionOpened, the flag both
 * methods share.
 */
package com.selvorix.base.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pExternalStorage;
import com.selvorix.base.common.psCommon;

import java.util.Date;

public class fpGenericDataConnection {
    /**
     * Set to true only after a successful open; closeDataConnection checks it before touching the
     * handle.
     */
    public boolean isConnectionOpened = false;
    /**
     * Holds the SQLiteDatabase returned by the helper. Null makes every static helper below a
     * silent no-op.
     */
    public Object database = null;
    /**
     * The value "internal" selects an in-memory database; any other value opens databaseFile
     * instead.
     */
    public String databaseName = "";
    /**
     * Appended to the external storage path, or used on its own when the database is not on the SD
     * card.
     */
    public String databaseFile = "";
    /**
     * Replaced with a new helper on every call to openDataConnection.
     */
    public SQLiteOpenHelper openHelper;


    /**
     * Like the other static helpers, it returns without error when no handle is set, so a missing
     * connection gives no failure signal.
     */
    public static void beginTransaction(Object db) {
        if (db == null)
            return;
        ((SQLiteDatabase) db).beginTransaction();
    }

    public static void delete(Object db, String table, String whereClause, String[] whereArgs) {
        if (db == null)
            return;
        ((SQLiteDatabase) db).delete(table, whereClause, whereArgs);
    }

    public static void endTransaction(Object db) {
        if (db == null)
            return;
        ((SQLiteDatabase) db).endTransaction();
    }

    public static void execSQL(Object db, String sql) {
        if (db == null)
            return;
        ((SQLiteDatabase) db).execSQL(sql);
    }

    /**
     * Returns -1 for a null handle, the same value SQLite uses for a failed insert. Constraint and
     * other SQLite errors are thrown, not returned.
     */
    public static long insertOrThrow(Object db, String table, String nullColumnHack, ContentValues values) {
        if (db == null)
            return -1L;
        return ((SQLiteDatabase) db).insertOrThrow(table, nullColumnHack, values);
    }

    /**
     * Callers must expect null here when no handle is set.
     */
    public static Cursor rawQuery(Object db, String sql, String[] selectionArgs) {
        if (db == null)
            return null;
        return ((SQLiteDatabase) db).rawQuery(sql, selectionArgs);
    }

    public static void setTransactionSuccessful(Object db) {
        if (db == null)
            return;
        ((SQLiteDatabase) db).setTransactionSuccessful();
    }

    /**
     * Returns the number of rows changed, so 0 means nothing matched. -1 means there was no
     * handle.
     */
    public static long update(Object db, String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (db == null)
            return -1L;
        return ((SQLiteDatabase) db).update(table, values, whereClause, whereArgs);
    }

    /**
     * Returns 0 after a real close or when nothing was open. Returns -1 if the flag was set but
     * the handle was null, or if close threw. Each path through an open state clears the flag.
     */
    public int closeDataConnection() {
        if (this.isConnectionOpened)
            try {
                if (this.database != null) {
                    ((SQLiteDatabase) this.database).close();
                    this.isConnectionOpened = false;
                    return 0;
                }
                this.isConnectionOpened = false;
                return -1;
            } catch (Exception e) {
                this.isConnectionOpened = false;
                return -1;
            }
        return 0;
    }

    /**
     * Returns 0 when a writable, open handle was obtained and -1 otherwise. Exceptions from
     * getWritableDatabase are not caught here and reach the caller.
     */
    public int openDataConnection() {
        if (pBasics.isEquals(this.databaseName, "internal")) {
            // A null name gives an in-memory database
            this.openHelper = new SQLiteOpenHelper(psCommon.INSTANCE.getContextMain(), null, null, 1) {
                @Override
                public void onConfigure(SQLiteDatabase db) {
                    super.onConfigure(db);
                    // Runs on each open of the in-memory database, before onCreate.
                    db.disableWriteAheadLogging();
                }

                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            // With version 1 and empty onCreate and onUpgrade, no schema is created here; tables
            // must come from later SQL.
            this.database = this.openHelper.getWritableDatabase();
            if (((SQLiteDatabase) this.database).isOpen()) {
                this.isConnectionOpened = true;
                return 0;
            }
            this.isConnectionOpened = false;
            return -1;
        }
        String common;
        // The storage prefix is used only in SD card mode; a null path aborts the open before any
        // helper is built.
        if (fpGenericCommon.INSTANCE.getOnSDCARD()) {
            common = pExternalStorage.getExternalStoragePath();
            if (common == null) {
                // The flag limits the warning to one toast while it stays set, however many opens
                // fail.
                if (!fpGenericCommon.INSTANCE.getAlreadySDCARDALERTED()) {
                    fpGenericCommon.INSTANCE.setAlreadySDCARDALERTED(true);
                    // The toast is posted to the main looper, so any calling thread can show it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Toast.makeText(psCommon.INSTANCE.getContext(),fpGenericCommon.INSTANCE.getMasterLanguageString("nosdcard"), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                this.isConnectionOpened = false;
                return -1;
            }
        } else {
            // With an empty prefix, databaseFile goes to the helper unchanged, and a bare name
            // resolves in the app's database directory.
            common = "";
        }
        Date now = (new Date());
        // The path is plain concatenation, so any separator must already be in common or in
        // databaseFile.
        this.openHelper = new SQLiteOpenHelper(psCommon.INSTANCE.getContextMain(), new StringBuilder()
                .append(common)
                .append(databaseFile)
                .toString(), null, 1) {

            @Override
            public void onConfigure(SQLiteDatabase db) {
                super.onConfigure(db);
                db.disableWriteAheadLogging();
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            }
        };
        // Called before getWritableDatabase so it applies to the open that follows; onConfigure
        // then runs on that connection and calls disableWriteAheadLogging.
        this.openHelper.setWriteAheadLoggingEnabled(true);
        this.database = this.openHelper.getWritableDatabase();
        if (((SQLiteDatabase) this.database).isOpen()) {
            this.isConnectionOpened = true;
            return 0;
        }
        this.isConnectionOpened = false;
        return -1;
    }

}
