package com.selvorix.base.components.devices;

import com.selvorix.base.components.cComponentsCommon;

/**
 * Builds a message from what the builder holds, a translated text and a suffix:
 * builder + text(key) + suffix.
 */
public final class TranslatedMessageBuilder {

    private TranslatedMessageBuilder() {}

    public static String buildTranslatedMessage(cComponentsCommon common, String key, StringBuilder builder, String suffix) {
        // The caller's builder is changed: the text and suffix stay in it after the string is
        // returned, so a reused builder accumulates.
        return builder.append(cComponentsCommon.getMasterLanguageString(key)).append(suffix).toString();
    }

    /**
     * buildMessage and build are other names for this same call.
     */
    public static String buildMessage(cComponentsCommon common, String key, StringBuilder builder, String suffix) {
        return buildTranslatedMessage(common, key, builder, suffix);
    }

    public static String build(cComponentsCommon common, String key, StringBuilder builder, String suffix) {
        return buildTranslatedMessage(common, key, builder, suffix);
    }
}
