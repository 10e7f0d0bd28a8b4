package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;

public final class QueryCountHelper {
    /**
     * Builds the query as builder contents, then the normalized str, then str2; runs it and
     * returns the row count.
     */
    public static int countQueryRows(String str, StringBuilder stringBuilder, String str2, fpGenericDataSource fpgenericdatasource, Boolean bool) {
        stringBuilder.append(pBasics.Normalize(str));
        stringBuilder.append(str2);
        fpgenericdatasource.setQuery(stringBuilder.toString());
        fpgenericdatasource.activateDataConnection(bool);
        return fpgenericdatasource.getCursor().getCursor().getCount();
    }
}
