package com.selvorix.pos.assist;

import com.selvorix.base.data.database.fpGenericDataSource;

// Moves to the first row and returns the int value of the given column
public final class CursorIntReader {

    /**
     * Moves to the first row before reading, so any earlier cursor position is lost.
     */
    public static int readFirstInt(fpGenericDataSource source, int column) {
        source.getCursor().moveToFirst();
        return source.getCursor().getInt(column);
    }

}
