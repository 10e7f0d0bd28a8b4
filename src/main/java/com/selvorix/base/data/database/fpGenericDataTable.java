/*
 * Runs table-level operations on the database of an fpGenericDataConnection: transactions,
 * deletes, inserts, updates and queries returning advCursor or pCursor. Each method calls the
 * static connection helpers, so the connection must be opened first. SQLite errors are turned into
 * boolean or null results. Most failures are written with pMessage.AddErrorLog and shown as a
 * message unless silenced is set. Messages from insert and modify on a non-main thread are posted
 * to the main looper.
 */
package com.selvorix.base.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pSentryEvents;
import com.selvorix.base.common.psCommon;

import java.util.Arrays;

public class fpGenericDataTable {
    public static final Object dataSource = null;
    /**
     * insert, modify and executeSQL return false when this or its database is null; the other
     * methods use it directly.
     */
    public fpGenericDataConnection connection;
    /**
     * When true, errors are still logged but no message is shown to the user.
     */
    public Boolean silenced = false;

    /**
     * Gives one "key : value" line per entry for error logs; for example {Id=5, Name=A} gives "Id
     * : 5\nName : A\n", in the map's key order.
     */
    public final String valuesToString(ContentValues values){
        StringBuilder sb = new StringBuilder();
        for(String key: values.keySet()){
            sb.append(key).append(" : " + values.getAsString(key)).append("\n");
        }
        return sb.toString();
    }

    /**
     * Returns true unless SQLite throws. A null handle also gives true, because the helper does
     * nothing.
     */
    public boolean beginTransaction() {
        boolean ok = true;
        try {
            fpGenericDataConnection.beginTransaction(this.connection.database);
        } catch (SQLiteException ex) {
            pMessage.AddErrorLog("beginTransaction()", ex.getMessage(), ex.getCause());
            if (!this.silenced) {
                fpGenericCommon.INSTANCE.ShowMessageNoModal(pEnum.MessageKind.Error, "beginTransaction() : Error\n" + ex.getMessage(),ex.getStackTrace(),fpGenericCommon.INSTANCE.getContext());
            }
            ok = false;
        }
        return ok;
    }

    /**
     * Same delete as clearData, but a failure is neither logged nor shown; only the false result
     * reports it.
     */
    public boolean clear(String table) {
        boolean ok = true;
        try {
            fpGenericDataConnection.delete(this.connection.database, table, null, null);
        } catch (SQLiteException ex) {
            ok = false;
        }
        return ok;
    }

    public Boolean clearData(String table) {
        try {
            fpGenericDataConnection.delete(this.connection.database, table, null, null);
            return  true;
        } catch (SQLiteException ex) {
            pMessage.AddErrorLog("clearData()", ex.getMessage(), ex.getCause());
            if (!this.silenced) {
                fpGenericCommon.INSTANCE.ShowMessageNoModal(pEnum.MessageKind.Error,"clearData() : Error\n" + ex.getMessage(), ex.getStackTrace(),fpGenericCommon.INSTANCE.getContext());
            }
            return false;
        }
    }

    /**
     * Marks the transaction successful and then ends it, so its changes are kept. If no
     * transaction is open, the IllegalStateException is caught and false is returned without a
     * message.
     */
    public boolean commitTransaction() {
        boolean ok = true;
        try {
            fpGenericDataConnection.setTransactionSuccessful(this.connection.database);
            fpGenericDataConnection.endTransaction(this.connection.database);
        } catch (SQLiteException | IllegalStateException ex) {
            ok = false;
        }
        return ok;
    }

    /**
     * True even when no row matched; only an SQLiteException gives false.
     */
    public boolean delete(String tablename, String where, String[] args) {
        boolean ok = true;
        try {
            fpGenericDataConnection.delete(this.connection.database, tablename, where, args);
        } catch (SQLiteException ex) {
            pMessage.AddErrorLog("delete()", ex.getMessage(),ex.getCause());
            if (!this.silenced) {
                fpGenericCommon.INSTANCE.ShowMessageNoModal(pEnum.MessageKind.Error,"delete() : Error\n" + ex.getMessage(),ex.getStackTrace(),fpGenericCommon.INSTANCE.getContext());
            }
            ok = false;
        }
        return ok;
    }

    /**
     * Returns false for a missing connection or handle, or for a SQL error. No message is shown
     * whatever silenced is set to.
     */
    public Boolean executeSQL(String sql) {
        if (this.connection == null)
            return false;
        if (this.connection.database == null)
            return false;
        try {
            fpGenericDataConnection.execSQL(this.connection.database,sql);
        } catch (SQLiteException ex) {
            if (psCommon.INSTANCE.isExtendedLog())
                ex.getMessage();
            if (psCommon.INSTANCE.isExtendedLog());
            return false;
        }
        return true;
    }

    /**
     * Runs raw SQL after removing every "%%" and wraps the result in advCursor and then pCursor.
     * For example "SELECT * FROM t WHERE a LIKE '%%x'" runs as "... LIKE 'x'". A null sql fails
     * inside the try, so it ends in the catch and returns null.
     */
    public pCursor getCursor(String sql) {
        pCursor cursor;
        try {
            if (psCommon.INSTANCE.isExtendedLog()) {
                if (psCommon.INSTANCE.isExtendedLog()) {

                    pBasics.isNotNullAndEmpty(sql);
                }
            }
            // Queries with placeholders get an empty argument array
            if (sql.contains("?")){
                // Any "?" triggers this branch, including one inside a string literal.
                cursor = new pCursor(new advCursor(fpGenericDataConnection.rawQuery(this.connection.database, sql.replaceAll("%%", ""), new String[0]), null));
                return cursor;
            }
            cursor = new pCursor(new advCursor(fpGenericDataConnection.rawQuery(this.connection.database, sql.replaceAll("%%", ""), null), null));
        } catch (Exception ex) {
            pMessage.AddErrorLog("getCursor()", ex.getMessage(),ex.getCause());
            if (!this.silenced) {
                fpGenericCommon.INSTANCE.ShowMessageNoModal(pEnum.MessageKind.Error,"getCursor() : Error\n" + ex.getMessage(),ex.getStackTrace(),fpGenericCommon.INSTANCE.getContext());
            }
            cursor = null;
        }
        return cursor;
    }

    /**
     * The pCursor has no underlying cursor, so getTableTypes returns early on it.
     */
    public pCursor getEmptyCursor() {
        return new pCursor(null);
    }

    public void getTableTypes(String table, pCursor cursor) {
        if (cursor == null)
            return;
        if (cursor.getCursor() == null)
            return;
        Cursor tableInfo = fpGenericDataConnection.rawQuery(this.connection.database, "pragma table_info (" + table + ")", null);
        tableInfo.moveToFirst();
        cursor.getCursor().fieldTypes.clear();
        while (!tableInfo.isAfterLast()) {
            advCursor advCursor = cursor.getCursor();
            advCursor.FieldType fieldType = advCursor.new FieldType();
            fieldType.field = tableInfo.getString(tableInfo.getColumnIndex("name"));
            fieldType.type = tableInfo.getString(tableInfo.getColumnIndex("type"));
            cursor.getCursor().fieldTypes.add(fieldType);
            tableInfo.moveToNext();
        }
        tableInfo.close();
    }

    /**
     * Returns false before touching the database for an empty table name, null values or a missing
     * handle. Then insertOrThrow decides the result: a row id of zero or more means success.
     * SQLite errors end in one of the two catches and also return false.
     */
    public boolean insert(String table, ContentValues values) {
        if(!pBasics.isNotNullAndEmpty(table))
            return false;
        else if (values == null)
            return false;
        else if (this.connection == null)
            return false;
        else if (this.connection.database == null)
            return false;
        try {
            if (fpGenericDataConnection.insertOrThrow(this.connection.database,table,null, values) >= 0L)
            {
                // Each successful insert starts a background copy into the log table through
                // fpGenericDataLog.
                fpGenericDataLog.addInsertLog(table, values, false);
                return true;
            }
            pMessage.AddErrorLog("insert()", "");
            if (!this.silenced) {
                pMessage.ShowMessage(fpGenericCommon.INSTANCE.getContext(), "insert() : Error\n", "");
            }
            return false;
        } catch (SQLiteConstraintException ex1) {
            pMessage.AddErrorLog("insert(silenced: " + this.silenced + ")", ex1.getMessage()
                    + "\n"
                    + valuesToString(values)
                    + "\n" + ex1.getCause() , ex1);
            if(psCommon.INSTANCE.isExtendedLog()){
                Log.e("Table.Insert", ex1.getMessage()
                + "\n"
                + valuesToString(values)
                + "\n" + ex1.getStackTrace() );
            }
            // The match ignores case, so for example "tickets_Lines" becomes "TICKETS_LINES" and
            // is reported, while "t1_Items" is not.
            if(table != null && table.toUpperCase().contains("TICKET")) {
                pSentryEvents.reportEvent("Database is " + table);
                pSentryEvents.reportEvent(ex1);
            }
            if(!silenced) {
                // On the main thread the message is shown directly; from any other thread it is
                // posted to the main looper.
                if (Looper.myLooper() == Looper.getMainLooper()){
                    fpGenericCommon.INSTANCE.ShowMessageNoModal(pEnum.MessageKind.Error, fpGenericCommon.INSTANCE.getMasterLanguageString("INSERT_DUPLICATE") + "\n" + ex1.getMessage(), "",fpGenericCommon.INSTANCE.getContext());
                }
                else {
                    // Looper.prepare throws if this thread already has a looper; that exception is
                    // swallowed so the post still runs.
                    try { Looper.prepare(); } catch (Exception ex) { }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            fpGenericCommon.INSTANCE.ShowMessageNoModal(pEnum.MessageKind.Error,  fpGenericCommon.INSTANCE.getMasterLanguageString("INSERT_DUPLICATE") + "\n" + ex1.getMessage(),"",fpGenericCommon.INSTANCE.getContext());
                        }
                    });
                }
            }
            return false;
        } catch (SQLiteException ex2) {
            pMessage.AddErrorLog("insert(silenced: " + this.silenced + ")", ex2.getMessage() + "\n" + valuesToString(values) + "\n" + ex2.getCause() , ex2);
            // table was checked to be non-empty at the start, so every SQLiteException that is not
            // a constraint error is reported.
            if(table != null) {
                    pSentryEvents.reportEvent(ex2);
            }
            if(!this.silenced) {
                if (Looper.myLooper() == Looper.getMainLooper()){
                    fpGenericCommon.INSTANCE.ShowMessageNoModal(pEnum.MessageKind.Error, "insert() : Error\n" + ex2.getMessage(), ex2.getStackTrace(),fpGenericCommon.INSTANCE.getContext());
                }
                else {
                    try { Looper.prepare(); } catch (Exception ex) { }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            fpGenericCommon.INSTANCE.ShowMessageNoModal(pEnum.MessageKind.Error,  "insert() : Error\n" + ex2.getMessage(), ex2.getStackTrace(),fpGenericCommon.INSTANCE.getContext());
                        }
                    });
                }
                }
        }
        return false;

    }

    /**
     * values are not checked here. Because update returns a row count, matching zero rows still
     * gives true; -1 only comes from a missing handle.
     */
    public boolean modify(String tablename, ContentValues values, String where, String[] args) {
        if (!pBasics.isNotNullAndEmpty(tablename))
            return false;
        if (this.connection == null)
            return false;
        if (this.connection.database == null)
            return false;
        try {
            if (fpGenericDataConnection.update(this.connection.database, tablename, values, where, args) >= 0L)
                return true;
            if (!this.silenced) {
                fpGenericCommon.INSTANCE.ShowMessageNoModal(pEnum.MessageKind.Error, "modify() : Error\n", "",fpGenericCommon.INSTANCE.getContext());
                return false;
            }
            return false;
        } catch (SQLiteConstraintException ex1) {
            pMessage.AddErrorLog("modify()", ex1.getMessage(), ex1.getCause());
            if (!this.silenced) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    fpGenericCommon.INSTANCE.ShowMessageNoModal(pEnum.MessageKind.Error, fpGenericCommon.INSTANCE.getMasterLanguageString("MODIFY_DUPLICATE"), "",fpGenericCommon.INSTANCE.getContext());
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            fpGenericCommon.INSTANCE.ShowMessageNoModal(pEnum.MessageKind.Error, fpGenericCommon.INSTANCE.getMasterLanguageString("MODIFY_DUPLICATE"), "",fpGenericCommon.INSTANCE.getContext());
                        }
                    });
                }
            }
            return false;
        } catch (SQLiteException ex2) {
            pMessage.AddErrorLog("modify()", "Table: " + tablename + "\n" + ex2.getMessage(), ex2.getCause());
            if (!this.silenced) {
                fpGenericCommon.INSTANCE.ShowMessageNoModal(pEnum.MessageKind.Error, "modify() : Error\nTable: " + tablename + "\n" + ex2.getMessage(), ex2.getStackTrace(),fpGenericCommon.INSTANCE.getContext());
                return false;
            }
            return false;
        }
    }

    /**
     * Unlike getCursor, it keeps any "%%" in the SQL, catches no exceptions and returns the
     * advCursor without a pCursor wrapper.
     */
    public advCursor refreshCursor(String sql) {
        psCommon.INSTANCE.isExtendedLog();
        return new advCursor(fpGenericDataConnection.rawQuery(this.connection.database, sql, null), null);
    }

    /**
     * Ends the transaction without marking it successful, so SQLite discards the changes made
     * since beginTransaction.
     */
    public boolean rollbackTransaction() {
        boolean ok = true;
        try {
            fpGenericDataConnection.endTransaction(this.connection.database);
        } catch (SQLiteException ex) {
            pMessage.AddErrorLog("rollbackTransaction()", ex.getMessage(),ex.getCause());
            if (!this.silenced)
                fpGenericCommon.INSTANCE.ShowMessageNoModal(pEnum.MessageKind.Error,"rollbackTransaction() : Error\n" + ex.getMessage(),ex.getStackTrace(),fpGenericCommon.INSTANCE.getContext());
            ok = false;
        }
        return ok;
    }

    /**
     * Builds "SELECT * FROM tablename", adding " WHERE where" only when where is not empty, and
     * binds args to its placeholders. For example ("t1_Items", "Id=?", {"5"}) runs "SELECT * FROM
     * t1_Items WHERE Id=?" with 5. Only SQLiteException is caught; it returns null.
     */
    public advCursor getCursor(String tablename, String where, String[] args) {
        advCursor advCursor;
        try {
            if (psCommon.INSTANCE.isExtendedLog())
                Arrays.toString(args);

            if (pBasics.isNotNullAndEmpty(where))
                return new advCursor(fpGenericDataConnection.rawQuery(this.connection.database, "SELECT * FROM " + tablename + " WHERE " + where,args),null);

            return new advCursor(fpGenericDataConnection.rawQuery(this.connection.database, "SELECT * FROM " + tablename, args), null);
        } catch (SQLiteException ex) {
            pMessage.AddErrorLog("getCursor()", ex.getMessage(), ex.getCause());
            if (!this.silenced) {
                fpGenericCommon.INSTANCE.ShowMessageNoModal(pEnum.MessageKind.Error,"getCursor() : Error\n" + ex.getMessage(), ex.getStackTrace(),fpGenericCommon.INSTANCE.getContext());
            }
            advCursor = null;
            return advCursor;
        }
    }
}
