package com.selvorix.pos.documents;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;

import java.util.Date;

/**
 * Appends a date and a trailing clause to the query, sets it on the data source and refreshes
 * its cursor.
 */
public final class DateQueryBuilder {

    /**
     * Mutates the caller's query in place; call it once per builder, or the date and clause are
     * appended twice.
     */
    public static void appendDateClause(Date date, StringBuilder query, String clause, fpGenericDataSource documentList) {
        query.append(pBasics.getFieldFromDate(date)).append(clause);
        documentList.setQuery(query.toString());
        documentList.refreshCursor();
    }
}
