// Stand-in for the Sunmi printer SDK (com.sunmi.peripheral, not served here): only the members the POS calls.
package com.sunmi.peripheral.printer;

/** Told whether a printer command ran. */
public interface InnerResultCallback {
    void onRunResult(boolean isSuccess);
}
