package com.common.apiutil.powercontrol;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_NAME = "POWER";
    public static final String LIBRARY_PACKAGE_NAME = "com.common.apiutil.powercontrol";
    public static final String LIBRARY_BUILD_VERSION = "v1.0.36";
    public static final String LIBRARY_BUILD_DATE = "20260127";
    public static final long LIBRARY_BUILD_TIME = 1769483225038L;
    public static final int LIBRARY_MIN_SDK = 25;
    public static final String BUILD_TYPE = "release";
}
