/*
 * Builds "label, separator, value" text by appending three things to a StringBuilder that the
 * caller supplies: the master-language string looked up by key, then the separator, then the
 * value.
 */
package com.selvorix.pos.exporters;

import com.selvorix.pos.commons.persistence.cCore;

public final class MasterLanguageFormatter {
    /**
     * The caller's builder is changed in place, and the method returns its whole contents, so any
     * earlier text comes first; a null value is appended as "null".
     */
    public static String appendMasterLanguageAndValue(cCore core, String key, StringBuilder stringBuilder, String separator, Object value) {
        stringBuilder.append(core.getMasterLanguageString(key));
        stringBuilder.append(separator);
        stringBuilder.append(value);
        return stringBuilder.toString();
    }
}
