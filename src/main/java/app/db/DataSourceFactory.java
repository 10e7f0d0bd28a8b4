/*
 * Builds a data source for the given context and sets its connection id and query; it does not
 * activate the connection, so callers activate it afterwards.
 */
package app.db;

import com.selvorix.base.data.database.fpGenericDataSource;

public final class DataSourceFactory {

  public static fpGenericDataSource createDataSource(Object context, String connectionId, String query) {
    fpGenericDataSource dataSource = new fpGenericDataSource(context);
    dataSource.setConnectionId(connectionId);
    dataSource.setQuery(query);
    return dataSource;
  }

}
