package com.selvorix.pos.assist;

import com.selvorix.base.data.database.fpGenericDataSource;

// Appends two strings and sets the result as the datasource query
public final class QueryAppender {

    /**
     * The query is the builder's whole contents after appending both parts.
     */
    public static void appendAndSetQuery(StringBuilder sb, String part1, String part2, fpGenericDataSource source) {
        sb.append(part1);
        sb.append(part2);
        source.setQuery(sb.toString());
    }

}
