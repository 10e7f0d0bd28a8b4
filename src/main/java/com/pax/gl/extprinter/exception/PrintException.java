/*
 * Represents a print failure tagged with the module name "PRINT". Error codes are negative
 * constants, -1 through -11, and each one is mapped to a short text in the static block. Each
 * constructor looks up that text and passes the module, code and text to the parent, which adds an
 * optional bracketed detail and cause to the message. Callers should pass one of these constants
 * so that the message carries readable text.
 */
package com.pax.gl.extprinter.exception;

import java.util.HashMap;

public class PrintException extends ExtPrinterException {
    public static final int ERR_UNKNOWN = -1;
    public static final int ERR_ARG = -2;
    public static final int ERR_PROTO_PACKAGE_TOO_LONG = -3;
    public static final int ERR_NOT_PRINT_COMPLETELY = -4;
    public static final int ERR_OUT_OF_PAPER = -5;
    public static final int ERR_DATA_FORMAT = -6;
    public static final int ERR_PRINTER_OVERHEAT = -7;
    public static final int ERR_PRINTER_FAULT = -8;
    public static final int ERR_PRINTER_VOLTAGE_LOW = -9;
    public static final int ERR_PRINTER_BUSY = -10;
    public static final int ERR_PRINTER_NOT_LOAD_FONT_LIBRARY = -11;

    private static final String MODULE = "PRINT";
    /**
     * Shared by all instances; it is filled once at class load and only read by the constructors.
     */
    private static HashMap<Integer, String> printErrMap = new HashMap<>();
    private String errMsg = "";

    static {
        printErrMap.put(ERR_UNKNOWN, "unknown error");
        printErrMap.put(ERR_ARG, "invalid argument");
        printErrMap.put(ERR_PROTO_PACKAGE_TOO_LONG, "data length too long");
        printErrMap.put(ERR_NOT_PRINT_COMPLETELY, "not print completely");
        printErrMap.put(ERR_OUT_OF_PAPER, "printer out of paper");
        printErrMap.put(ERR_DATA_FORMAT, "data format error");
        printErrMap.put(ERR_PRINTER_OVERHEAT, "printer overheating");
        printErrMap.put(ERR_PRINTER_FAULT, "printer fault");
        printErrMap.put(ERR_PRINTER_VOLTAGE_LOW, "printer voltage low");
        printErrMap.put(ERR_PRINTER_BUSY, "printer is busy");
        printErrMap.put(ERR_PRINTER_NOT_LOAD_FONT_LIBRARY, "printer not load font library");
    }

    /**
     * Adds nothing to the parent; it returns the code stored by the parent constructor.
     */
    @Override
    public int getErrCode() {
        return super.getErrCode();
    }

    @Override
    public String getErrMsg() {
        return errMsg;
    }

    /**
     * An unmapped code such as -12 gives the message "PRINT#-12(null)".
     */
    public PrintException(int errCode) {
        super(MODULE, errCode, printErrMap.get(errCode));
    }

    public PrintException(int errCode, Throwable throwable) {
        super(MODULE, errCode, printErrMap.get(errCode), throwable);
    }

    /**
     * Produces a message such as "PRINT#-2(invalid argument)[detail]", with the cause attached.
     */
    public PrintException(int errCode, String detailMessage, Throwable throwable) {
        super(MODULE, errCode, printErrMap.get(errCode), detailMessage, throwable);
    }
}
