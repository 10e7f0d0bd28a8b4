/*
 * Represents a communication failure tagged with the module name "COMM". Each constructor looks up
 * a fixed text for the code and passes the module, code and text to the parent, which builds the
 * exception message.
 */
package com.pax.gl.extprinter.exception;

import java.util.HashMap;

public class CommException extends ExtPrinterException {
    public static final int ERR_CONN = -1;
    public static final int ERR_SEND = -2;
    public static final int ERR_RECV = -3;

    private static final String MODULE = "COMM";
    /**
     * Filled once when the class loads and only read afterwards.
     */
    private static HashMap<Integer, String> commErrMap = new HashMap<>();
    private String errMsg = "";

    static {
        commErrMap.put(ERR_CONN, "connect error");
        commErrMap.put(ERR_SEND, "send error");
        commErrMap.put(ERR_RECV, "recv error");
    }

    @Override
    public int getErrCode() {
        return super.getErrCode();
    }

    @Override
    public String getErrMsg() {
        return errMsg;
    }

    public CommException(int errCode) {
        // A code with no entry gives null text, so CommException(-4) has the message
        // "COMM#-4(null)".
        super(MODULE, errCode, commErrMap.get(errCode));
    }

    public CommException(int errCode, Throwable throwable) {
        super(MODULE, errCode, commErrMap.get(errCode), throwable);
    }

    public CommException(int errCode, String detailMessage, Throwable throwable) {
        super(MODULE, errCode, commErrMap.get(errCode), detailMessage, throwable);
    }
}
