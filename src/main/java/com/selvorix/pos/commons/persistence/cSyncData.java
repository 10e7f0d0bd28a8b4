/*
 * Stores string values in the t0_Sync table under a (Scope, Key) pair and reads, overwrites or
 * deletes them. set is the usual entry point: it first checks with exists, then calls update or
 * insert. Each of those opens and releases its own connection to "main". clear removes every key
 * of one scope.
 */
package com.selvorix.pos.commons.persistence;

import android.content.ContentValues;

import com.selvorix.base.data.ConnectionDataSourceOpener;
import com.selvorix.base.data.ContentValuesBuilder;
import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.base.data.DataSourceValueReader;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.pos.DataSourceInsertHelper;

public class cSyncData {
    // Doubles single quotes so the value can be placed inside a SQL string literal
    private static String escapeSqlLiteral(String value) {
        if (value == null)
            return null;
        return value.replace("'", "''");
    }
    /**
     * True when at least one row has this scope and key; the row content itself is not read.
     */
    public static boolean exists(String scope, String keyName) {
        String sql = "select * from t0_Sync where Scope = '"+escapeSqlLiteral(scope)+"' and Key = '"+escapeSqlLiteral(keyName)+"'";

        fpGenericDataSource ds = QueryDataSourceOpener.open(null,"main",sql);

        Integer rowCount = ds.getCursor().getCount();
        boolean value = rowCount > 0;

        ds.closeDataConnection();
        ds.destroy();

        return value;
    }
    /**
     * Adds a row without looking for an existing one; set does that check before choosing this
     * path.
     */
    public static void insert(String scope, String keyName, String value) {
        fpGenericDataSource ds = ConnectionDataSourceOpener.open(null,"main");

        ContentValues contentValues = ContentValuesBuilder.create("Scope",scope,"Key",keyName);
        contentValues.put("Value",value);

        DataSourceInsertHelper.insertAndRelease(ds,"t0_Sync",contentValues);
    }
    /**
     * Overwrites only the Value column of rows matching the scope and key; no row is added when
     * none match.
     */
    public static void update(String scope, String keyName, String value) {
        fpGenericDataSource ds = ConnectionDataSourceOpener.open(null,"main");
        String where = "Scope = '"+escapeSqlLiteral(scope)+"' and Key = '"+escapeSqlLiteral(keyName)+"'";
        ContentValues contentValues = ContentValuesHelper.createContentValues("Value",value);
        // The where clause already holds the escaped values inline, so an empty argument array is
        // passed.
        ds.modify("t0_Sync",contentValues,where,new String[0]);

        ds.closeDataConnection();
        ds.destroy();
    }
    public static void clear(String scope) {
        String sql = "delete from t0_Sync where Scope = '"+escapeSqlLiteral(scope)+"'";

        // The delete runs through the same set-query-then-activate path the readers use, and no
        // result is read.
        fpGenericDataSource ds = new fpGenericDataSource(null);
        ds.setConnectionId("main");
        ds.setQuery(sql);
        ds.activateDataConnection();

        ds.closeDataConnection();
        ds.destroy();
    }
    public static void set(String scope, String keyName, String value) {
        if (exists(scope,keyName))
            update(scope,keyName,value);
        else
            insert(scope,keyName,value);
    }
    /**
     * Returns Value from the matching row, or null when the pair is absent.
     */
    public static String get(String scope, String keyName) {
        String value = null;

        String sql = "select * from t0_Sync where Scope = '"+escapeSqlLiteral(scope)+"' and Key = '"+escapeSqlLiteral(keyName)+"'";
        fpGenericDataSource ds = QueryDataSourceOpener.open(null,"main",sql);

        Integer rowCount = ds.getCursor().getCount();
        if (rowCount > 0) {
            value = DataSourceValueReader.readString(ds,"Value");
        }

        ds.closeDataConnection();
        ds.destroy();
        return value;
    }
}
