// Stand-in for the Sunmi printerx SDK (com.sunmi.printerx, not served here): only the members the POS calls.
package com.sunmi.printerx.api;

import com.sunmi.printerx.PrinterSdk;
import com.sunmi.printerx.enums.Status;

/** Reads the printer's state. */
public class QueryApi {
    public Status getStatus() {
        return PrinterSdk.getStatus();
    }
}
