/*
 * Appends the builder's encoding of value's characters from start (inclusive) to end (exclusive)
 * onto output.
 */
package com.selvorix.base.common;

public final class Ean13Appender {
  public static void appendEncoded(final String value, final int start, final int end, final pEan13Builder builder, final StringBuilder output) {
    output.append(builder.encodeDigits(value.substring(start, end)));
  }
}
