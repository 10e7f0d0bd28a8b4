package com.selvorix.pos.assist;

import com.selvorix.base.data.database.fpGenericDataSource;

// Closes and destroys the datasource, then returns a new one with the given connection id
public final class DataSourceReplacer {

    /**
     * The old source is closed and destroyed first; callers must use the returned instance.
     */
    public static fpGenericDataSource replaceDataSource(fpGenericDataSource datasource, Object context, String connectionId) {
        datasource.closeDataConnection();
        datasource.destroy();
        datasource = new fpGenericDataSource(context);
        datasource.setConnectionId(connectionId);
        return datasource;
    }

}
