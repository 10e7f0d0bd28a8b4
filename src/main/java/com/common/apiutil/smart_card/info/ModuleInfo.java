package com.common.apiutil.smart_card.info;

/**
 * The values here match BuildConfig in this module and must be changed together with it.
 */
public class ModuleInfo {
    /**
     * Get module name.
     *
     * @return Module name
     */
    public static String getName() {
        return "SMART_CARD";
    }

    /**
     * Get module package name.
     *
     * @return Module package name
     */
    public static String getPackageName() {
        return "com.common.apiutil.smart_card";
    }

    /**
     * Get version string in format "v1.0.xx" where xx is the third version number.
     *
     * @return Version string
     */
    public static String getVersion() {
        return "v1.0.36";
    }

    /**
     * Get build date string.
     *
     * @return Build date in format "yyyyMMdd" (e.g., "20251019")
     */
    public static String getBuildDate() {
        return "20260127";
    }

    /**
     *  Get build timestamp.
     *
     * @return Build timestamp in milliseconds since epoch (e.g., 1761041205000L)
     */
    public static long getBuildTimestamp() {
        return 1769483225044L;
    }

    /**
     *  Get minimum Android SDK version required.
     *
     * @return  Minimum Android SDK version (e.g., 25)
     */
    public static int getMinsdk() {
        return 25;
    }

    /**
     *  Get all module information as a JSON string.
     *  Format: {"ModuleName": "SMART_CARD", "PackageName": "com.xxx.xxxxxx.xxxx", "Version": "v1.0.xx", "Minsdk": xx, "BuildDate": "xxxxxxxx", "BuildTime": xxxxxxxxxxxxxx}
     *
     *  @return JSON string containing module name, package, version, minimum SDK, build date, and build time
     */
    public static String getAllInformation() {
        // The JSON is built by hand with no escaping, so every value must stay free of quotes and
        // backslashes.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"ModuleName\": ");
        sb.append("\"").append(getName()).append("\"");
        sb.append(", ");
        sb.append("\"PackageName\": ");
        sb.append("\"").append(getPackageName()).append("\"");
        sb.append(", ");
        sb.append("\"Version\": ");
        sb.append("\"").append(getVersion()).append("\"");
        sb.append(", ");
        // Minsdk and BuildTime are written as bare numbers; the other fields are quoted strings.
        sb.append("\"Minsdk\": ").append(getMinsdk());
        sb.append(", ");
        sb.append("\"BuildDate\": ");
        sb.append("\"").append(getBuildDate()).append("\"");
        sb.append(", ");
        // The output is one line with a space after each colon and comma, as the documented format
        // shows.
        sb.append("\"BuildTime\": ").append(getBuildTimestamp());
        sb.append("}");
        return sb.toString();
    }
}
