/*
 * Moves the cursor to its first row before reading, so only that row's field value is returned.
 */
package com.selvorix.base.data;

import com.selvorix.base.data.database.fpGenericDataSource;

public final class DataSourceValueReader {

    public static String readString(fpGenericDataSource dataSource, String fieldName) {
        dataSource.getCursor().moveToFirst();
        return dataSource.getCursor().getString(fieldName);
    }
}
