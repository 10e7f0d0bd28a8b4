/*
 * Compares the string in a named column of the cursor's current row with a given value, using
 * pBasics.isEquals for the check.
 */
package com.selvorix.base.data;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;

public final class AdvCursorHelper {
    public static boolean isColumnEqual(advCursor cursor, String columnName, String value) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return pBasics.isEquals(value, cursor.getString(columnIndex));
    }
}
