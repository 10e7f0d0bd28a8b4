/*
 * Appends the master language string for the filter to builder, then appends the prefix argument.
 */
package com.selvorix.base.components;

public final class LanguageStringAppender {
    public static void appendMasterLanguageString(cComponentsCommon context, String filter, StringBuilder builder, String prefix) {
        builder.append(context.getMasterLanguageString(filter));
        builder.append(prefix);
    }
}
