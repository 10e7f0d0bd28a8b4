package com.common.apiutil.nfc;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final long LIBRARY_BUILD_TIME = 1769483225035L;
    public static final String LIBRARY_BUILD_VERSION = "v1.0.36";
    public static final String LIBRARY_PACKAGE_NAME = "com.common.apiutil.nfc";
    public static final String BUILD_TYPE = "release";
    public static final String LIBRARY_BUILD_DATE = "20260127";
    public static final int LIBRARY_MIN_SDK = 25;
    public static final String LIBRARY_NAME = "NFC";
}
