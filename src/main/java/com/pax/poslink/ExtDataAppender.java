/*
 * Appends the ext value for key and subKey to the given builder and returns its text.
 */
package com.pax.poslink;

public final class ExtDataAppender {

    public static String appendExtValue(String key, String subKey, StringBuilder extDataBuilder)
    {
        extDataBuilder.append(POSLinkCommon.readFromExt(key,subKey));
        return extDataBuilder.toString();
    }

}
