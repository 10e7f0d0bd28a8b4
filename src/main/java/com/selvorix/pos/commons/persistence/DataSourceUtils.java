/*
 * Builds a generic data source over the given link and marks it read-only or writable as
 * requested.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.data.database.fpGenericDataSource;

public final class DataSourceUtils {
   public static fpGenericDataSource createDataSource(Object link, boolean readOnly) {
      fpGenericDataSource ds = new fpGenericDataSource(link);
      ds.setIsReadOnly(readOnly);
      return ds;
   }
}
