/*
 * Appends the date's field text, then first, second and third in that order, to sb. It returns the
 * whole builder content, including any text sb held before.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;

import java.util.Date;

public final class DateFieldComposer {
    public static String appendDateFields(Date fecha, StringBuilder sb, String first, String second, String third) {
        sb.append(pBasics.getFieldFromDate(fecha));
        sb.append(first);
        sb.append(second);
        sb.append(third);
        return sb.toString();
    }
}
