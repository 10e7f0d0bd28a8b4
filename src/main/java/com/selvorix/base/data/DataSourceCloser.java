/*
 * Releases a cursor and its data source in this order: cursor closed, connection closed, source
 * destroyed.
 */
package com.selvorix.base.data;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.data.database.fpGenericDataSource;

public final class DataSourceCloser {

    public static void close(advCursor cursor, fpGenericDataSource dataSource) {
        cursor.close();
        dataSource.closeDataConnection();
        dataSource.destroy();
    }
}
