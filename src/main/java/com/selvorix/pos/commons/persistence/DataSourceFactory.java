package com.selvorix.pos.commons.persistence;

import com.selvorix.base.data.database.fpGenericDataSource;

public final class DataSourceFactory {
    /**
     * Builds a data source over obj with the read-only flag and connection id set before it is
     * handed out.
     */
    public static fpGenericDataSource createDataSource(Object obj, boolean isReadOnly, String connectionId) {
        fpGenericDataSource dataSource = new fpGenericDataSource(obj);
        dataSource.setIsReadOnly(isReadOnly);
        dataSource.setConnectionId(connectionId);
        return dataSource;
    }
}
