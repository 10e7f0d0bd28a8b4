package com.selvorix.pos.assist;

import com.selvorix.pos.cCommon;

// Appends a language string followed by a suffix
public final class LanguageStringAppender {

    /**
     * Appends the localized text, then the suffix, to the caller's builder.
     */
    public static void appendLanguageString(int stringResId, StringBuilder sb, String suffix) {
        sb.append(cCommon.getLanguageString(stringResId));
        sb.append(suffix);
    }

}
