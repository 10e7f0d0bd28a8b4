/*
 * Reports fixed identity data of this module from compile-time constants: each getter returns one
 * constant, and getAllInformation joins them through those getters into a single JSON-style object
 * string.
 */
package com.common.apiutil.core.info;

public class ModuleInfo {
    private static final String NAME        = "CORE";
    private static final String PACKAGENAME = "com.common.apiutil.core";
    private static final String VERSION     = "v1.0.36";
    private static final int MINSDK         = 25;
    private static final String BUILD_DATE  = "20260127";
    private static final long   BUILD_TIME  = 1769483225033L;

    public static String getName() {
        return NAME;
    }

    public static String getPackageName() {
        return PACKAGENAME;
    }

    public static String getVersion() {
        return VERSION;
    }

    public static int getMinsdk() {
        return MINSDK;
    }

    public static long getBuildTimestamp() {
        return BUILD_TIME;
    }

    public static String getBuildDate() {
        return BUILD_DATE;
    }

    /**
     * String fields are quoted while the SDK level and build time are written as bare numbers; no
     * escaping is done, so the output stays well formed only while the constants contain no quote
     * characters.
     */
    public static String getAllInformation() {
        return "{" +
                "\"ModuleName\": \"" + getName() + "\", " +
                "\"PackageName\": \"" + getPackageName() + "\", " +
                "\"Version\": \"" + getVersion() + "\", " +
                "\"Minsdk\": " + getMinsdk() + ", " +
                "\"BuildDate\": \"" + getBuildDate() + "\", " +
                "\"BuildTime\": " + getBuildTimestamp() +
                "}";
    }
}
