package com.android.common.osapi.impl;

/**
 * Common interface
 */
public interface ICommonControl {

    /**
     * Takes a raw byte buffer and a method name and returns an int status.
     */
    int interfacesControlManage(byte[] b,String method);

    //get client version
    String getClientVersion();

    //get server version
    String getServerVersion();
}
