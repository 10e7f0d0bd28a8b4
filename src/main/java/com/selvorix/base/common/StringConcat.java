/*
 * Joins four strings in order; a null argument appears as "null".
 */
package com.selvorix.base.common;

public final class StringConcat {
  public static String concat(final String s1, final String s2, final String s3, final String s4) {
    return s1 + s2 + s3 + s4;
  }
}
