package com.selvorix.base.data;

import com.selvorix.base.data.database.fpGenericDataSource;

public final class ReadOnlyDataSourceOpener {

    public static fpGenericDataSource open(Object component, String connectionId,
            boolean readOnly, String queryText) {
        fpGenericDataSource dataSource = new fpGenericDataSource(component);
        dataSource.setConnectionId(connectionId);
        dataSource.setIsReadOnly(readOnly);
        dataSource.setQuery(queryText);
        dataSource.activateDataConnection();
        return dataSource;
    }
}
