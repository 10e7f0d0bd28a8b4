/*
 * Appends to sb, in this order: cZReport.GetDecimales for dfv, separator, GetDecimales for dfi,
 * then plural.
 */
package com.selvorix.pos.commons.persistence;

public final class DecimalFlagAppender {
    public static void appendDecimals(boolean dfv, StringBuilder sb, String separator, boolean dfi, String plural) {
        sb.append(cZReport.GetDecimales(dfv));
        sb.append(separator);
        sb.append(cZReport.GetDecimales(dfi));
        sb.append(plural);
    }
}
