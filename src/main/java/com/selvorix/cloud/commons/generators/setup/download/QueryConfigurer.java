/*
 * Joins prefix, body and suffix into one query string with no separators added, then sets it and
 * the read-only flag on the data source.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.base.data.database.fpGenericDataSource;

public final class QueryConfigurer {
    public static void configureQuery(String queryPrefix, String queryBody, String querySuffix, fpGenericDataSource ds, boolean isReadOnly) {
        String query = new StringBuilder(queryPrefix).append(queryBody).append(querySuffix).toString();
        ds.setQuery(query);
        ds.setIsReadOnly(isReadOnly);
    }
}
