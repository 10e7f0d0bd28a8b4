// Stand-in for the Telpo device SDK (com.common, partly present here): only the members the SDK code calls.
package com.common.apiutil.nfc.exception;

/** A parameter of an NFC (M1) command is wrong. */
public class WrongParamException extends Exception {
    public WrongParamException() {
        super();
    }

    public WrongParamException(String message) {
        super(message);
    }
}
