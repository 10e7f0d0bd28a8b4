package com.selvorix.pos.assist;

import com.selvorix.base.data.database.fpGenericDataSource;

// Returns the Double value of the given column from the datasource cursor
public final class CursorDoubleReader {

    /**
     * Reads from the cursor's current row, which is not moved here.
     */
    public static Double readCursorDouble(fpGenericDataSource source, String column) {
        return source.getCursor().getDouble(column);
    }

}
