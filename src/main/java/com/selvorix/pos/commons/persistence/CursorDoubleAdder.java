/*
 * Reads the double in the named column of the data source's cursor and returns it plus addend as a
 * Double; for example, 12.5 plus 2 gives 14.5.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.data.database.fpGenericDataSource;

public final class CursorDoubleAdder {
    public static Double addCursorDouble(fpGenericDataSource data, String columnName, double addend) {
        double cursorValue = data.getCursor().getDouble(columnName);
        return (cursorValue + addend);
    }
}
