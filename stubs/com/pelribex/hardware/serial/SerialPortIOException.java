// Stand-in for the Pelribex printer SDK (com.pelribex, partly present here): only the members the SDK code calls.
package com.pelribex.hardware.serial;

import java.io.IOException;

/** A serial port could not be opened, read or written. */
public class SerialPortIOException extends IOException {
    public SerialPortIOException(String message) {
        super(message);
    }

    public SerialPortIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
