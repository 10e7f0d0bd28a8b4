// Stand-in for the Ingenico LAR payment module interface (com.alnolix.lardaidllib, not served here): only the members the code calls.
package com.alnolix.lardaidllib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Receives a transaction's result as JSON. */
public interface LarPaymentLibInterfaceListener extends IInterface {
    void onCallbackFinish(String result) throws RemoteException;

    abstract class Stub extends Binder implements LarPaymentLibInterfaceListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
