package com.selvorix.devices.imin;

import java.lang.reflect.Method;

/**
 * Board id of an iMin terminal: its serial number from the system properties. Null or empty when the system does
 * not give one (the caller then falls back to another id).
 */
public class motherboardDevice {
    public static String GetBoardIdStr() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // Read through reflection; a missing property gives the empty default, and any
            // reflection error gives null.
            return (String) get.invoke(c, "ro.serialno", "");
        } catch (Exception e) {
            return null;
        }
    }
}
