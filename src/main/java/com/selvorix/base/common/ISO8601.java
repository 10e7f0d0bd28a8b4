/*
 * Converts between Calendar and ISO 8601 text whose zone offset has a colon, adapting
 * SimpleDateFormat's Z pattern, which has none.
 */
package com.selvorix.base.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class ISO8601 {
  public static String fromCalendar(final Calendar calendar) {
    final Date date = calendar.getTime();
    final String formatted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        .format(date);
    // insert ':' into the zone offset
    final StringBuilder sb = new StringBuilder(formatted.substring(0, 22)).append(":");
    // Formats in the default time zone, not the calendar's; index 22 falls after the offset's hour
    // digits, so +0100 becomes +01:00.
    return SubstringAppender.appendSubstring(formatted, 22, sb);
  }

  public static String now() {
    return fromCalendar(Calendar.getInstance());
  }

  public static Calendar toCalendar(final String iso8601string)
      throws ParseException {
    final Calendar calendar = Calendar.getInstance();
    // A Z suffix becomes +00:00; input shorter than 23 characters surfaces as ParseException.
    String s = iso8601string.replace("Z", "+00:00");
    try {
      s = s.substring(0, 22) + s.substring(23);// to get rid of the ':'
    } catch (final IndexOutOfBoundsException e) {
      throw new ParseException("Invalid length", 0);
    }
    calendar.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(s));
    return calendar;
  }
}
