/*
 * Declares path-based FSK and PUK operations and a device type conversion.
 */
package com.android.common.osapi.impl;

/**
 * Financial interface
 */
public interface IFinanceControl {

    int downloadFSK(String pkg_path);

    int writePuk(String pkg_path);

    int readPuk(String puk_path);

    int convertDevType(int type);
}
