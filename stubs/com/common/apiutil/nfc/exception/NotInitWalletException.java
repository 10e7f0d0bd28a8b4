// Stand-in for the Telpo device SDK (com.common, partly present here): only the members the SDK code calls.
package com.common.apiutil.nfc.exception;

/** The M1 block is not an initialised wallet. */
public class NotInitWalletException extends Exception {
    public NotInitWalletException() {
        super();
    }

    public NotInitWalletException(String message) {
        super(message);
    }
}
