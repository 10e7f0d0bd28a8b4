// Stand-in for the Sunmi printerx SDK (com.sunmi.printerx, not served here): only the members the POS calls.
package com.sunmi.printerx.api;

import android.os.RemoteException;

import com.sunmi.printerx.PrinterSdk;

/** Opens the cash drawer wired to the printer. */
public class CashDrawerApi {
    public void open(PrintResult result) {
        PrinterSdk.countDrawerOpening();
        if (result != null) {
            try {
                result.onResult(0, "");
            } catch (RemoteException ignored) {
            }
        }
    }
}
