/*
 * Inserts one row of values into the named table, then closes the data connection and destroys the
 * data source, in that order.
 */
package com.selvorix.pos;

import android.content.ContentValues;

import com.selvorix.base.data.database.fpGenericDataSource;

public final class DataSourceInsertHelper {
    public static void insertAndRelease(fpGenericDataSource dataSource, String table, ContentValues values) {
        dataSource.insert(table, values);
        dataSource.closeDataConnection();
        dataSource.destroy();
    }
}
