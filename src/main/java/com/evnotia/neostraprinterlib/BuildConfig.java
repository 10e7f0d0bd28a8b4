package com.evnotia.neostraprinterlib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  @Deprecated
  public static final String APPLICATION_ID = "com.evnotia.neostraprinterlib";
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.evnotia.neostraprinterlib";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
}
