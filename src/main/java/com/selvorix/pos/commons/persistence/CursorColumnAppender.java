/*
 * Appends the named column's string value from the cursor's current row to builder, then returns
 * the builder's whole contents.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.advCursor;

public final class CursorColumnAppender {
    public static String appendCursorColumn(advCursor cursor, String columnName, StringBuilder builder) {
        builder.append(cursor.getString(cursor.getColumnIndex(columnName)));
        return builder.toString();
    }
}
