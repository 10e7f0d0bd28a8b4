package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.advCursor;

public final class CursorColumnAppender {
    /**
     * Appends the named column's value from the cursor's current row, then returns the whole
     * builder contents.
     */
    public static String appendCursorColumn(advCursor advcursor, String str, StringBuilder stringBuilder) {
        stringBuilder.append(advcursor.getString(advcursor.getColumnIndex(str)));
        return stringBuilder.toString();
    }
}
