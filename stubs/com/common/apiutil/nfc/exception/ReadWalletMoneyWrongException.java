// Stand-in for the Telpo device SDK (com.common, partly present here): only the members the SDK code calls.
package com.common.apiutil.nfc.exception;

/** The value of an M1 wallet block can't be read. */
public class ReadWalletMoneyWrongException extends Exception {
    public ReadWalletMoneyWrongException() {
        super();
    }

    public ReadWalletMoneyWrongException(String message) {
        super(message);
    }
}
