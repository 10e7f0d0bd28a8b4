package com.galvedex.print.status;

/**
 * Told the printer status that PrinterStatusThread read; 0 means the printer is ready.
 */
public interface PrinterStatusListener {
    /**
     * Any non-zero value is an error code as PrinterStatusThread read it.
     */
    void printerStatus(int errorCode);
}
