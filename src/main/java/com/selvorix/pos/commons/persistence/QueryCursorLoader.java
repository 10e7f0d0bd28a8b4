/*
 * Joins prefix, middle and suffix into one query and sets it on the data source. It then activates
 * the data connection and returns the underlying cursor moved to its first row.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.data.database.fpGenericDataSource;

public final class QueryCursorLoader {
    public static advCursor loadCursor(String prefix, String middle, String suffix, fpGenericDataSource dataSource) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(middle);
        sb.append(suffix);
        dataSource.setQuery(sb.toString());
        // The query is set first so that the activation runs with it.
        dataSource.activateDataConnection();
        advCursor cur = dataSource.getCursor().getCursor();
        cur.moveToFirst();
        return cur;
    }
}
