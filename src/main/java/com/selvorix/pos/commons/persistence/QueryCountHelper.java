package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;

public final class QueryCountHelper {
    /**
     * Builds the query as builder contents, then the normalized code, then suffix; runs it and
     * returns the row count.
     */
    public static int countQueryRows(String code, StringBuilder query, String suffix, fpGenericDataSource dataSource, Boolean activated) {
        query.append(pBasics.Normalize(code));
        query.append(suffix);
        dataSource.setQuery(query.toString());
        dataSource.activateDataConnection(activated);
        return dataSource.getCursor().getCursor().getCount();
    }
}
