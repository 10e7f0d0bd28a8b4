/*
 * Returns a device identifier string. Before Android P it reads the ro.serialno system property
 * and falls back to the secure ANDROID_ID setting. On P and later it returns ANDROID_ID directly,
 * and it returns null if the older path fails.
 */
package com.selvorix.devices.sunmi;

import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;

import java.lang.reflect.Method;

public class motherboardDevice {
    public static String GetBoardIdStr()
    {
        String serial=null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            try {
                // SystemProperties is not public API, so it is reached by reflection. get(key,
                // default) returns the given empty default when the property is unset.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class, String.class);
                serial = (String) get.invoke(c, "ro.serialno", "");
                // When pBasics.isNotNullAndEmpty rejects the serial, ANDROID_ID is used instead.
                if (!pBasics.isNotNullAndEmpty(serial)) {
                    serial = Settings.Secure.getString(psCommon.INSTANCE.getContextMain().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e("MyAppEvent", "Failed to get serial number", e);
                }
                // Any reflection or lookup failure yields null; it is logged only when extended
                // logging is on.
                serial = null;
            }
        } else {
            serial = Settings.Secure.getString(psCommon.INSTANCE.getContextMain().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return serial;
    }
}
