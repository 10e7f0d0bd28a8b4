// Stand-in for the Sunmi printerx SDK (com.sunmi.printerx, not served here): only the members the POS calls.
package com.sunmi.printerx;

/** Raised when the printer or one of its parts can't be had. */
public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
