// Stand-in for the iMin printer service SDK (com.galvedex.printer, partly present here): only the members the POS calls.
package com.galvedex.printer;

/** Told when the printer service is connected and disconnected. */
public interface ServiceConnectionCallback {
    void onConnected(INeoPrinterService service);

    void onDisconnected();
}
