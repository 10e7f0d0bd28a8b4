/*
 * Moves the data source's cursor to its first row and reports whether column indice is null there.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.data.database.fpGenericDataSource;

public final class CursorNullChecker {
    public static boolean isCursorNull(fpGenericDataSource fpGDS, int indice) {
        // This repositions the shared cursor, so any caller that was on another row loses its
        // place.
        fpGDS.getCursor().moveToFirst();
        return fpGDS.getCursor().isNull(indice);
    }
}
