package com.pelribex.printer;

/**
 * Build constants of the printer library, as the build generates them for a release build: debug
 * logging is off.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
}
