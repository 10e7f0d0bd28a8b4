/*
 * Forwards interface control and the client and server version queries to native methods in a
 * library loaded when the class initializes. getInstance returns one shared instance, created
 * lazily.
 */
package com.android.common.telpo;

import com.android.common.osapi.impl.ICommonControl;

public class TelpoCommonControl implements ICommonControl {

    public static final String logTag = "TelpoCommonControl";

    static {
        System.loadLibrary("osapi");
    }

    public static final class InstanceHolder {
        public static final TelpoCommonControl instance = new TelpoCommonControl();

        public static TelpoCommonControl getInstance() {
            return instance;
        }
    }

    public static TelpoCommonControl getInstance() {
        return InstanceHolder.getInstance();
    }

    private native int interfaces_control_manage(byte[] flag, String interfaceName);

    private native String get_client_version();

    private native String get_server_version();

    @Override
    public int interfacesControlManage(byte[] flag, String interfaceName) {
        // Passes the byte flag and the interface name to native unchanged, and returns the native
        // int as is.
        return interfaces_control_manage(flag, interfaceName);
    }



    @Override
    public String getClientVersion() {
        return get_client_version();
    }

    @Override
    public String getServerVersion() {
        return get_server_version();
    }
}
