/*
 * Appends the text from pBasics.getFieldFromDate for the date, then suffix, to the caller's
 * builder, which the caller can keep extending.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;

import java.util.Date;

public final class DateFieldAppender {
    public static void appendDateField(Date fecha, StringBuilder sb, String suffix) {
        sb.append(pBasics.getFieldFromDate(fecha));
        sb.append(suffix);
    }
}
