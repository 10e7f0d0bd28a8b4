/*
 * Base exception for the printer library, carrying a module name, a numeric code and a short text.
 * Each constructor builds the message as "module#code(text)" and, when given a detail string,
 * appends "[detail]"; a cause can be attached. For example, ("PRINT", -5, "printer out of paper",
 * "tray") gives "PRINT#-5(printer out of paper)[tray]".
 */
package com.pax.gl.extprinter.exception;

public class ExtPrinterException extends Exception {
    private String errModule;
    /**
     * Protected, so subclasses can read the code directly.
     */
    protected int errCode;
    private String errMsg;

    public int getErrCode() {
        return errCode;
    }

    public String getErrModule() {
        return errModule;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public ExtPrinterException(String errModule, int errCode, String errMsg) {
        super(errModule + "#" + errCode + "(" + errMsg + ")");
        this.errModule = errModule;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    /**
     * The detail string goes only into the message text; no field keeps it, so it cannot be read
     * back separately.
     */
    public ExtPrinterException(String errModule, int errCode, String errMsg, String detailMessage) {
        super(errModule + "#" + errCode + "(" + errMsg + ")" + "[" + detailMessage + "]");
        this.errModule = errModule;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public ExtPrinterException(String errModule, int errCode, String errMsg, Throwable throwable) {
        super(errModule + "#" + errCode + "(" + errMsg + ")", throwable);
        this.errModule = errModule;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public ExtPrinterException(String errModule, int errCode, String errMsg, String detailMessage, Throwable throwable) {
        super(errModule + "#" + errCode + "(" + errMsg + ")" + "[" + detailMessage + "]", throwable);
        this.errModule = errModule;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}
