// Stand-in for the Sunmi printerx SDK (com.sunmi.printerx, not served here): only the members the POS calls.
package com.sunmi.printerx.api;

import com.sunmi.printerx.PrinterSdk;

/** Sends ESC/POS bytes to the printer. */
public class CommandApi {
    public void sendEscCommand(byte[] data) {
        if (data != null && data.length > 0) {
            PrinterSdk.PRINTED.add(data.clone());
        }
    }
}
