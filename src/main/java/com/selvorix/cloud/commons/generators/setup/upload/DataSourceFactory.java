package com.selvorix.cloud.commons.generators.setup.upload;

import com.selvorix.base.data.database.fpGenericDataSource;

/**
 * Creates generic data sources bound to a connection id.
 */
public final class DataSourceFactory {

    /**
     * The parent is passed straight to the data source; the query is configured by the caller.
     */
    public static fpGenericDataSource createDataSource(Object parent, String connectionId) {
        fpGenericDataSource ds = new fpGenericDataSource(parent);
        ds.setConnectionId(connectionId);
        return ds;
    }
}
