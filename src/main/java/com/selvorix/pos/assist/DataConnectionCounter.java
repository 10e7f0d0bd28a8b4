package com.selvorix.pos.assist;

import com.selvorix.base.data.database.fpGenericDataSource;

// Activates the data connection and returns the row count
public final class DataConnectionCounter {

    /**
     * Activates the connection first, then returns the row count of the underlying cursor.
     */
    public static int activateAndCountRows(fpGenericDataSource datasource, Boolean refresh) {
        datasource.activateDataConnection(refresh);
        return datasource.getCursor().getCursor().getCount();
    }
}
