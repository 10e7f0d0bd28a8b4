/*
 * Exposes one device-admin operation by forwarding it to a native method in a library loaded when
 * the class initializes. getInstance returns one shared instance.
 */
package com.android.common.telpo;

import com.android.common.osapi.impl.IAdminControl;

/**
 * osapi device admin 端
 */
public class TelpoAdminControl implements IAdminControl {

    public static final String logTag = "TelpoAdminControl";

    static {
        System.loadLibrary("osapi");
    }

    public static final class InstanceHolder {
        public static final TelpoAdminControl instance = new TelpoAdminControl();

        public static TelpoAdminControl getInstance() {
            return instance;
        }
    }

    public static TelpoAdminControl getInstance() {
        return InstanceHolder.getInstance();
    }

    private native int set_black_list_control(String packages);

    @Override
    public int setBlackListControl(String packages) {
        // Returns the native status code unchanged.
        return set_black_list_control(packages);
    }
}
