package com.selvorix.base.common;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic through Calendar: add(date, Calendar.MINUTE, -1) is the same moment one minute
 * earlier.
 */
public final class DateAdder {

    private DateAdder() {
    }

    public static Date add(Date date, int calendarField, int amount) {
        // The Calendar uses the default time zone and locale. Adding DAY_OF_MONTH across a
        // daylight-saving change keeps the wall-clock time, unlike adding 24 hours. A null date
        // throws.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(calendarField, amount);
        return calendar.getTime();
    }
}
