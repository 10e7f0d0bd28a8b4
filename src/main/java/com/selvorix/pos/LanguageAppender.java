/*
 * Appends the master-language text for the key and then the delimiter, so repeated calls leave a
 * trailing delimiter.
 */
package com.selvorix.pos;

import com.selvorix.pos.commons.persistence.cCore;

public final class LanguageAppender {

    public static void appendLocalized(
        cCore core,
        String key,
        StringBuilder stringBuilder,
        String delimiter
    ) {
        stringBuilder.append(core.getMasterLanguageString(key));
        stringBuilder.append(delimiter);
    }
}
