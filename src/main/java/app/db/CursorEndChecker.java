/*
 * Tells whether the data source's underlying cursor has moved past its last row.
 */
package app.db;

import com.selvorix.base.data.database.fpGenericDataSource;

public final class CursorEndChecker {

  public static boolean isCursorAtEnd(fpGenericDataSource dataSource) {
    return dataSource.getCursor().getCursor().isAfterLast();
  }
}
