// Stand-in for the Sunmi printer SDK (com.sunmi.peripheral, not served here): only the members the POS calls.
package com.sunmi.peripheral.printer;

/** Raised when the printer service can't be bound. */
public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
