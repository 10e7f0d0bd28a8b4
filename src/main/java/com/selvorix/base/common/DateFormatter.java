/*
 * Formats the current time with the caller's SimpleDateFormat pattern and zone.
 */
package com.selvorix.base.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormatter {
  public static String formatNow(final SimpleDateFormat formatter) {
    return formatter.format(new Date());
  }
}
