/*
 * Appends the master-language string for a key to existing text, which is held either in a
 * caller's StringBuilder that gets modified or in a String.
 */
package com.selvorix.pos.exporters;

import com.selvorix.pos.commons.persistence.cCore;

public final class MasterLanguageText {
    public static String appendMasterLanguage(cCore core, String key, StringBuilder stringBuilder) {
        stringBuilder.append(core.getMasterLanguageString(key));
        return stringBuilder.toString();
    }

    /**
     * The text is copied into a fresh builder, so the caller's String is untouched; a null text
     * makes the StringBuilder constructor throw NullPointerException.
     */
    public static String appendMasterLanguage(cCore core, String key, String text) {
        return appendMasterLanguage(core, key, new StringBuilder(text));
    }
}
