package com.selvorix.base.data;

import com.selvorix.base.data.database.fpGenericDataSource;

public final class QueryDataSourceOpener {

    public static fpGenericDataSource open(Object component, String connectionId, String queryText) {
        fpGenericDataSource dataSource = new fpGenericDataSource(component);
        dataSource.setConnectionId(connectionId);
        dataSource.setQuery(queryText);
        dataSource.activateDataConnection();
        return dataSource;
    }
}
