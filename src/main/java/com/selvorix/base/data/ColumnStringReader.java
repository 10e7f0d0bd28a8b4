package com.selvorix.base.data;

import com.selvorix.base.data.database.fpGenericDataSource;

/**
 * Reads a text column of a data source's current row.
 */
public final class ColumnStringReader {

    private ColumnStringReader() {}

    public static String read(fpGenericDataSource source, String column) {
        // Reads whichever row the cursor is on, so the caller positions it first.
        return source.getCursor().getString(column);
    }
}
