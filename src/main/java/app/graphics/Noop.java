/*
 * Provides a static method that takes no arguments and does nothing.
 */
package app.graphics;

public final class Noop {

  public static void doNothing() {
  }
  
}
