// Stand-in for the iMin printer service SDK (com.galvedex.printer, partly present here): only the members the POS calls.
package com.galvedex.printer;

import android.os.RemoteException;

/** Told the results of printer commands. */
public interface INeoPrinterCallback {
    void onRunResult(boolean isSuccess) throws RemoteException;

    void onReturnString(String result) throws RemoteException;

    void onRaiseException(int code, String msg) throws RemoteException;

    void onPrintResult(int code, String msg) throws RemoteException;
}
