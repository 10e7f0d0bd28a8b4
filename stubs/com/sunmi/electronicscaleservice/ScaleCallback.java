// Stand-in for the Sunmi electronic scale service interface (com.sunmi.electronicscaleservice, partly present here): only the members the code calls.
package com.sunmi.electronicscaleservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Receives the scale service's answers (weight data). Only the binder plumbing ScaleService uses is here: a callback sent over a binder comes back as the
 * local object when it lives in this process.
 */
public interface ScaleCallback extends IInterface {
    /** One weight reading: net and tare in grams, status flags of the reading (stable, overload, underload). */
    void getData(int net, int tare, int status) throws android.os.RemoteException;

    abstract class Stub extends Binder implements ScaleCallback {
        private static final String DESCRIPTOR = "com.sunmi.electronicscaleservice.ScaleCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ScaleCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A remote binder gives null here; generated AIDL returns a proxy instead.
            return local instanceof ScaleCallback ? (ScaleCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
