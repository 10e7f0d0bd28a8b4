/*
 * Appends the date's field text and then suffix to sb. It returns the full builder text, so
 * earlier content in sb is part of the result.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;

import java.util.Date;

public final class DateFieldStringBuilder {
    public static String buildDateString(Date fecha, StringBuilder sb, String suffix) {
        sb.append(pBasics.getFieldFromDate(fecha));
        sb.append(suffix);
        return sb.toString();
    }
}
