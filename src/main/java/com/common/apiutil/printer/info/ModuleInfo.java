package com.common.apiutil.printer.info;

/**
 * This class contains information about the build.
 */
public class ModuleInfo {
    /**
     * @return the information of the module in text format.
     */
    public static String getAllInformation() {
        // Builds a JSON-style object by concatenation with no escaping, so every string getter
        // must return text free of quotes and backslashes. Minsdk and BuildTime are written
        // unquoted as numbers.
        return "{" +
                "\"ModuleName\": " + "\"" + getName() + "\", " +
                "\"PackageName\": " + "\"" + getPackageName() + "\", " +
                "\"Version\": " + "\"" + getVersion() + "\", " +
                "\"Minsdk\": " + getMinsdk() + ", " +
                "\"BuildDate\": " + "\"" + getBuildDate() + "\", " +
                "\"BuildTime\": " + getBuildTimestamp() + "" +
                "}";
    }

    /**
     * @return the module name.
     */
    public static String getName() {
        return "PRINTER";
    }

    /**
     * @return the package name of the module.
     */
    public static String getPackageName() {
        return "com.common.apiutil.printer";
    }

    /**
     * @return the version of the module.
     */
    public static String getVersion() {
        return "v1.0.36";
    }

    /**
     * @return the timestamp when the module is built.
     */
    public static long getBuildTimestamp() {
        // Build time in epoch milliseconds. It is kept as a long and emitted without quotes by
        // getAllInformation.
        return 1769483225039L;
    }

    /**
     * @return the build date of the module in text format.
     */
    public static String getBuildDate() {
        return "20260127";
    }

    /**
     * @return the minimum SDK level supported
     */
    public static int getMinsdk() {
        // Emitted as a bare number in getAllInformation, so this must stay an int.
        return 25;
    }
}
