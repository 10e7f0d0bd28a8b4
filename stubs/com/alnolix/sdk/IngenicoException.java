// Stand-in for the Ingenico Android SDK (com.alnolix.sdk, partly present here): only the members the SDK code calls.
package com.alnolix.sdk;

/** An error of the terminal's services: a message, or the exception it wraps. */
public class IngenicoException extends Exception {
    public IngenicoException(String message) {
        super(message);
    }

    public IngenicoException(Throwable cause) {
        super(cause);
    }

    public IngenicoException(String message, Throwable cause) {
        super(message, cause);
    }
}
