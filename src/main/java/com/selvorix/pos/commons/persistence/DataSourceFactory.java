package com.selvorix.pos.commons.persistence;

import com.selvorix.base.data.database.fpGenericDataSource;

public final class DataSourceFactory {
    /**
     * Builds a data source over parent with the read-only flag and connection id set before it is
     * handed out.
     */
    public static fpGenericDataSource createDataSource(Object parent, boolean isReadOnly, String connectionId) {
        fpGenericDataSource dataSource = new fpGenericDataSource(parent);
        dataSource.setIsReadOnly(isReadOnly);
        dataSource.setConnectionId(connectionId);
        return dataSource;
    }
}
