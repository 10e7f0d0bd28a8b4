/*
 * Creates a data source for the given component, sets its connection id and activates the
 * connection, so callers receive an already opened source.
 */
package com.selvorix.base.data;

import com.selvorix.base.data.database.fpGenericDataSource;

public final class ConnectionDataSourceOpener {

    public static fpGenericDataSource open(Object component, String connectionId) {
        fpGenericDataSource dataSource = new fpGenericDataSource(component);
        dataSource.setConnectionId(connectionId);
        dataSource.activateDataConnection();
        return dataSource;
    }
}
