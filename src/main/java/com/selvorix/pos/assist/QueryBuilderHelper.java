package com.selvorix.pos.assist;

import com.selvorix.base.data.database.fpGenericDataSource;

// Sets the concatenation of the three parts as the datasource query
public final class QueryBuilderHelper {

    /**
     * Parts are joined with no separator, so they must carry their own spacing.
     */
    public static void setConcatenatedQuery(String part1, String part2, String part3, fpGenericDataSource source) {
        source.setQuery(part1 + part2 + part3);
    }

}
