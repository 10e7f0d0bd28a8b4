// Stand-in for the Ingenico APOS device service interface (com.brirara.apiservice, partly present here): only the members the POS calls.
package com.brirara.apiservice.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Told when a print job has finished or failed. */
public interface OnPrintListener extends IInterface {
    void onFinish() throws RemoteException;

    void onError(int error) throws RemoteException;

    abstract class Stub extends Binder implements OnPrintListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
