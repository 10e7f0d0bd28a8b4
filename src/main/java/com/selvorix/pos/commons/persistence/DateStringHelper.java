/*
 * Formats the current moment as a date string through pBasics.getStringFromDate.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;

import java.util.Date;

public final class DateStringHelper {
    public static String currentDateString() {
        return pBasics.getStringFromDate(new Date());
    }
}
