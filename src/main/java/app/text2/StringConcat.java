/*
 * Returns str, then suffix, then the delimiter, so ("a", "b", ',') gives "ab,".
 */
package app.text2;

public final class StringConcat {

  public static String concat(String str, String suffix, char delimiter) {
    return new StringBuilder(str).append(suffix).append(delimiter).toString();
  }

}
