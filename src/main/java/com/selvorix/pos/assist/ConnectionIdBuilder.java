package com.selvorix.pos.assist;

import com.selvorix.base.data.database.fpGenericDataSource;

// Sets the connection id and starts a string builder with the given text
public final class ConnectionIdBuilder {

    /**
     * The returned builder starts with buffer as its content.
     */
    public static StringBuilder setConnectionIdAndBuild(fpGenericDataSource source, String connectionId, String buffer) {
        source.setConnectionId(connectionId);
        return new StringBuilder(buffer);
    }

}
