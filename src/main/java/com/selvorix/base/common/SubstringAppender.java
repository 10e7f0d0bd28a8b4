/*
 * Appends formatted from index start onward to sb and returns sb's whole text.
 */
package com.selvorix.base.common;

public final class SubstringAppender {
  public static String appendSubstring(final String formatted, final int start, final StringBuilder sb) {
    sb.append(formatted.substring(start));
    return sb.toString();
  }
}
