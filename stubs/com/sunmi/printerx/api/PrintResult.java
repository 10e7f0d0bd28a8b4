// Stand-in for the Sunmi printerx SDK (com.sunmi.printerx, not served here): only the members the POS calls.
package com.sunmi.printerx.api;

import android.os.RemoteException;

/** Told the result of a printer job: 0 when it ran. */
public abstract class PrintResult {
    public abstract void onResult(int resultCode, String message) throws RemoteException;
}
