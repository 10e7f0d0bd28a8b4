package com.selnedex.agoramarketsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.selnedex.agoramarketsdk";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.selnedex.agoramarketsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "clientSDKSabadell";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from product flavor: clientSDK
  public static final String FLAVOR_sdk = "clientSDK";
  // Fields from product flavor: sabadell
  public static final String FLAVOR_client = "sabadell";
}
