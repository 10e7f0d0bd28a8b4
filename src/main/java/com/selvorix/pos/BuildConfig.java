package com.selvorix.pos;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.selvorix";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "selvorixMarket";
  public static final String ENVIRONMENT = "dev";
  public static final int VERSION_CODE = 6400;
  public static final String VERSION_NAME = "6.4.0 r6400";
  public static final boolean ENCRYPT_DB = false;
  public static final boolean ENROLLMENT = true;
  public static final boolean LOWERKEYBOARD = true;
  public static final boolean DEBUG_MODE = false;
  public static final String FLAVOUR = "SELVORIX_MARKET";
}
