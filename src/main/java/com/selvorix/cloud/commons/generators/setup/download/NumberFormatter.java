/*
 * Appends a long formatted by the caller's DecimalFormat to the caller's StringBuilder and returns
 * the builder's whole content, not only the new text.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import java.text.DecimalFormat;

public final class NumberFormatter {
    public static String formatInto(DecimalFormat formatter, long value, StringBuilder builder) {
        String formatted = formatter.format(value);

        builder.append(formatted);

        return builder.toString();
    }
}
