package com.lanritec.sdk;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.lanritec.sdk";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "icmp";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
