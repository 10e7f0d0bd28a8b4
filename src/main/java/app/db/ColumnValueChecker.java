/*
 * Compares a string with the named column of the cursor's current row, using pBasics.isEquals.
 */
package app.db;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;

public final class ColumnValueChecker {

  public static boolean isFieldEqual(fpGenericDataSource dataSource, String fieldName, String fieldValue) {
    return (pBasics.isEquals(fieldValue, dataSource.getCursor().getString(fieldName)));
  }

}
