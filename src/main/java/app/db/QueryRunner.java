/*
 * Activates the connection with the given async flag, then moves the cursor to the first row,
 * which needs an active connection.
 */
package app.db;

import com.selvorix.base.data.database.fpGenericDataSource;

public final class QueryRunner {
  public static void activateAndMoveFirst(fpGenericDataSource dataSource, Boolean asyncMode) {
    dataSource.activateDataConnection(asyncMode);
    dataSource.getCursor().moveToFirst();
  }
}
