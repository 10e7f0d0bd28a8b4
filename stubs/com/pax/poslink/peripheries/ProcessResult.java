// Stand-in for the PAX POSLink SDK (not served here): only the members the POS calls.
package com.pax.poslink.peripheries;

/** Why a peripheral (printer) command failed: a code and a message. */
public class ProcessResult {
    private final String code;
    private final String message;

    public ProcessResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
