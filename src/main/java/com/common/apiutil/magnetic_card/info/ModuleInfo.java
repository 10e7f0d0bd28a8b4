/*
 * Reports fixed identification data for the magnetic card module: each getter returns a hard-coded
 * constant, and getAllInformation joins them into one JSON-style object string.
 */
package com.common.apiutil.magnetic_card.info;

public class ModuleInfo {
    /**
     * 获取完整信息
     */
    public static String getAllInformation(){
        // String values are wrapped in quotes while Minsdk and BuildTime are written bare, so a
        // JSON parser reads those two as numbers.
        return "{" +
                "\"ModuleName\": \"" + getName() + "\", " +
                "\"PackageName\": \"" + getPackageName() + "\", " +
                "\"Version\": \"" + getVersion() + "\", " +
                "\"Minsdk\": " + getMinsdk() + ", " +
                "\"BuildDate\": \"" + getBuildDate() + "\", " +
                "\"BuildTime\": " + getBuildTimestamp() +
                "}";
    }
    /**
     * 获取构建日期
     */
    public static String getBuildDate(){
        return "20260127";
    }
    /**
     * 获取模块名称
     */
    public static String getName() {
        return "MAGNETIC_CARD";
    }
    /**
     * 获取模块包名
     */
    public static String getPackageName() {
        return "com.common.apiutil.magnetic_card";
    }
    /**
     * 获取模块版本
     */
    public static String getVersion() {
        return "v1.0.36";
    }
    /**
     * 获取构建时间戳
     */
    public static long getBuildTimestamp() {
        // Matches LIBRARY_BUILD_TIME in the magnetic card BuildConfig.
        return 1769483225034L;
    }
    /**
     * 获取最低SDK版本
     */
    public static int getMinsdk() {
        return 25;
    }
}
