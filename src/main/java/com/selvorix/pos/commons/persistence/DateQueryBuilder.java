/*
 * Appends the date's field text and suffix to sb and sets the whole builder content as the data
 * source's query, including any earlier text. It only sets the query; activating the connection is
 * a separate call.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;

import java.util.Date;

public final class DateQueryBuilder {
    public static void setDateQuery(Date fecha, StringBuilder sb, String suffix, fpGenericDataSource dataSource) {
        sb.append(pBasics.getFieldFromDate(fecha));
        sb.append(suffix);
        dataSource.setQuery(sb.toString());
    }
}
