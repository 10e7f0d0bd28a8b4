/*
 * Appends the master-language text for a key, then a suffix, to the caller's builder, and returns
 * that same builder for chaining. appendTranslated and append forward unchanged to
 * appendTranslatedMessage.
 */
package com.selvorix.base.components.devices;

import com.selvorix.base.common.psCommon;

/**
 * Appends a translated text and a separator to a builder: builder + text(key) + suffix.
 */
public final class TranslatedMessageAppender {

    private TranslatedMessageAppender() {}

    public static StringBuilder appendTranslatedMessage(psCommon common, String key, StringBuilder builder, String suffix) {
        // The text goes before the suffix, and a null builder throws NullPointerException.
        return builder.append(psCommon.getMasterLanguageString(key)).append(suffix);
    }

    public static StringBuilder appendTranslated(psCommon common, String key, StringBuilder builder, String suffix) {
        return appendTranslatedMessage(common, key, builder, suffix);
    }

    public static StringBuilder append(psCommon common, String key, StringBuilder builder, String suffix) {
        return appendTranslatedMessage(common, key, builder, suffix);
    }
}
