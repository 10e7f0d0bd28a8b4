package com.selvorix.pos.commons.persistence;

public final class DecimalFlagAppender {
    /**
     * Appends the decimals text for dfv, the separator, the decimals text for dfi, then plural, in
     * that order.
     */
    public static void appendDecimals(boolean dfv, StringBuilder sb, String separator, boolean dfi, String plural) {
        String val = cZReport.GetDecimales(dfv);
        sb.append(val);
        sb.append(separator);
        String imp = cZReport.GetDecimales(dfi);
        sb.append(imp);
        sb.append(plural);
    }
}
