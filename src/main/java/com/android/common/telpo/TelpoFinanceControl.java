/*
 * Forwards four finance-related device operations to native methods in a library loaded when the
 * class initializes: writing a PUK by path, reading a PUK by path, converting the device type and
 * downloading FSK. Each returns the native int unchanged. getInstance returns one shared instance.
 */
package com.android.common.telpo;

import com.android.common.osapi.impl.IFinanceControl;

/**
 * osapi device finance 端
 */
public class TelpoFinanceControl implements IFinanceControl {

    public static final String logTag = "TelpoFinanceControl";

    static {
        System.loadLibrary("osapi");
    }

    public static final class InstanceHolder {
        public static final TelpoFinanceControl instance = new TelpoFinanceControl();

        public static TelpoFinanceControl getInstance() {
            return instance;
        }
    }

    public static TelpoFinanceControl getInstance() {
        return InstanceHolder.getInstance();
    }

    private native int write_puk(String path);

    private native int read_puk(String path);

    private native int convert_dev_type(int type);

    private native int download_fsk(String packageName);

    @Override
    public int writePuk(String path) {
        return write_puk(path);
    }

    @Override
    public int readPuk(String path) {
        return read_puk(path);
    }

    @Override
    public int convertDevType(int type) {
        return convert_dev_type(type);
    }

    @Override
    public int downloadFSK(String mdpath) {
        // The mdpath argument is passed as the native packageName parameter.
        return download_fsk(mdpath);
    }
}
