/*
 * Finds the column index by name on the data source's cursor, reads that index from the given
 * cursor, appends the value and separator, and returns all text built.
 */
package com.selvorix.pos;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.data.database.fpGenericDataSource;

public final class ColumnAppender {
    public static String appendColumnValue(fpGenericDataSource dataSource, String columnName, advCursor cursor, StringBuilder builder, String separator) {
        int columnIndex = dataSource.getCursor().getCursor().getColumnIndex(columnName);
        builder.append(cursor.getString(columnIndex));
        builder.append(separator);
        return builder.toString();
    }
}
