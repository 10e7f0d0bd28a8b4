/*
 * Appends text to a shared builder and sets the data source's query to everything accumulated so
 * far, so "SELECT " then "x" yields "SELECT x".
 */
package com.selvorix.pos.assist;

import com.selvorix.base.data.database.fpGenericDataSource;

public final class StringQueryBuilder {

    public static void appendQuery(StringBuilder sb, String data, fpGenericDataSource v) {
        sb.append(data);
        v.setQuery(sb.toString());
    }
}
