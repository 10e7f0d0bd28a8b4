package com.selvorix.pos.assist;

import com.selvorix.pos.cCommon;

// Appends a language string + suffix then returns the built string
public final class LanguageStringBuilderAppender {

    /**
     * Returns the builder's full contents, not just the appended part.
     */
    public static String appendLanguageAndReturn(int stringResId, StringBuilder sb, String suffix) {
        sb.append(cCommon.getLanguageString(stringResId));
        sb.append(suffix);
        return sb.toString();
    }

}
