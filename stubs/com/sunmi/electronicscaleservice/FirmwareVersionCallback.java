// Stand-in for the Sunmi electronic scale service interface (com.sunmi.electronicscaleservice, partly present here): only the members the code calls.
package com.sunmi.electronicscaleservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Receives the scale's firmware version. Only the binder plumbing ScaleService uses is here: a callback sent over a binder comes back as the
 * local object when it lives in this process.
 */
public interface FirmwareVersionCallback extends IInterface {
    abstract class Stub extends Binder implements FirmwareVersionCallback {
        private static final String DESCRIPTOR = "com.sunmi.electronicscaleservice.FirmwareVersionCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static FirmwareVersionCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A remote binder gives null here; generated AIDL returns a proxy instead.
            return local instanceof FirmwareVersionCallback ? (FirmwareVersionCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
