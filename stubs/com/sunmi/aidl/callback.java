// Stand-in for the Sunmi magnetic-card service interface (com.sunmi.aidl, not served here): only the members the POS calls.
package com.sunmi.aidl;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

/** Receives the tracks of a swiped magnetic card. */
public interface callback extends IInterface {
    void MSCardInfo(boolean success, byte[] track1, byte[] track2, byte[] track3) throws RemoteException;

    /**
     * No attachInterface call, unlike generated AIDL stubs.
     */
    abstract class Stub extends Binder implements callback {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
