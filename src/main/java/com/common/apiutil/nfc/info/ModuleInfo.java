/*
 * Holds fixed metadata for the NFC module: name, package, version, minimum SDK level and build
 * date and time, each returned as a constant. getAllInformation combines every one of these
 * getters into a single JSON-style object string.
 */
package com.common.apiutil.nfc.info;

/**
 * 模块信息类
 * 提供模块的基本信息，包括版本号、编译日期、最小SDK版本等
 */
public class ModuleInfo {
    
    /**
     * 获取模块名称
     * @return 模块名称
     */
    public static String getName() {
        return "NFC";
    }
    
    /**
     * 获取包名
     * @return 包名
     */
    public static String getPackageName() {
        return "com.common.apiutil.nfc";
    }
    
    /**
     * 获取版本号
     * @return 版本号
     */
    public static String getVersion() {
        return "v1.0.36";
    }
    
    /**
     * 获取最小SDK版本
     * @return 最小SDK版本号
     */
    public static int getMinsdk() {
        return 25;
    }
    
    /**
     * 获取构建日期
     * @return 构建日期
     */
    public static String getBuildDate() {
        return "20260127";
    }
    
    /**
     * 获取构建时间戳
     * @return 构建时间戳
     */
    public static long getBuildTimestamp() {
        return 1769483225035L;
    }
    
    /**
     * 获取完整的模块信息（格式：JSON）
     * @return 模块信息的JSON字符串
     */
    public static String getAllInformation() {
        // Builds the object by plain appending, with no escaping of the values. Minsdk and
        // BuildTime go in as bare numbers and the other four fields are quoted, so the result
        // looks like {"ModuleName": "NFC", "PackageName": "...", ...}.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"ModuleName\": \"").append(getName()).append("\"");
        sb.append(", \"PackageName\": \"").append(getPackageName()).append("\"");
        sb.append(", \"Version\": \"").append(getVersion()).append("\"");
        sb.append(", \"Minsdk\": ").append(getMinsdk());
        sb.append(", \"BuildDate\": \"").append(getBuildDate()).append("\"");
        sb.append(", \"BuildTime\": ").append(getBuildTimestamp());
        sb.append("}");
        return sb.toString();
    }
}
