/*
 * Static getters that return fixed module metadata. getAllInformation concatenates them into a
 * JSON-shaped object string in which Minsdk and BuildTime appear as bare numbers and the other
 * values as quoted strings; nothing is escaped.
 */
package com.common.apiutil.powercontrol.info;

/**
 * @hide
 */
public class ModuleInfo {

    public static String getPackageName() {
        return "com.common.apiutil.powercontrol";
    }

    public static String getName() {
        return "POWER";
    }

    public static String getVersion() {
        return "v1.0.36";
    }

    public static String getBuildDate() {
        return "20260127";
    }

    public static long getBuildTimestamp() {
        return 1769483225038l;
    }

    public static int getMinsdk() {
        return 25;
    }

    public static String getAllInformation() {
        return "{\"ModuleName\": \"" + getName() + "\", \"PackageName\": \"" + getPackageName() + "\", \"Version\": \"" + getVersion()
                + "\", \"Minsdk\": " + getMinsdk() + ", \"BuildDate\": \"" + getBuildDate() + "\", \"BuildTime\": " + getBuildTimestamp() + "}";
    }
}
