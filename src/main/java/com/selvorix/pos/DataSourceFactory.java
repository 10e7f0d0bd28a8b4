package com.selvorix.pos;

import com.selvorix.base.data.database.fpGenericDataSource;

public final class DataSourceFactory {

    public static fpGenericDataSource createDataSource(Object context, boolean updatable, String connectionKey, String tableName) {
        fpGenericDataSource dataSource = new fpGenericDataSource(context);
        // The updatable argument is inverted for setIsReadOnly, so true gives a writable
        // source.
        dataSource.setIsReadOnly(!updatable);
        dataSource.setConnectionId(connectionKey);
        // The table name is used as the whole query.
        dataSource.setQuery(tableName);
        return dataSource;
    }
}
