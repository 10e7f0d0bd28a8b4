package com.selvorix.pos.assist;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;

// Appends the normalized value + suffix to sb and sets it as the datasource query
public final class NormalizedQueryBuilder {

    /**
     * Only value is normalized; the suffix and the builder's earlier text are used as given.
     */
    public static void buildNormalizedQuery(String value, StringBuilder sb, String suffix, fpGenericDataSource source) {
        sb.append(pBasics.Normalize(value));
        sb.append(suffix);
        source.setQuery(sb.toString());
    }

}
