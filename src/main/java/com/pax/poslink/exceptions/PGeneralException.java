/*
 * Base checked exception that keeps a module name, an error code and a message. It formats its
 * text as module#code(message), with an optional [detail] part and an optional cause. For example,
 * module COMM, code 5, message timeout and detail x give COMM#5(timeout)[x].
 */
package com.pax.poslink.exceptions;

public abstract class PGeneralException extends Exception {

    private String errModule;
    private int errCode;
    private String errMsg;

    public PGeneralException(String errModule, int errCode, String errMsg) {
        super(errModule + "#" + errCode + "(" + errMsg + ")");
        this.errModule = errModule;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrModule() {
        return errModule;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * The detail appears only in the exception text; no getter returns it.
     */
    public PGeneralException(String errModule, int errCode, String errMsg, String detail) {
        super(errModule + "#" + errCode + "(" + errMsg + ")[" + detail + "]");
        this.errModule = errModule;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    /**
     * The cause passes to Exception, so getCause returns it.
     */
    public PGeneralException(String errModule, int errCode, String errMsg, Throwable e) {
        super(errModule + "#" + errCode + "(" + errMsg + ")", e);
        this.errModule = errModule;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public PGeneralException(String errModule, int errCode, String errMsg, String detail, Throwable e) {
        super(errModule + "#" + errCode + "(" + errMsg + ")[" + detail + "]", e);
        this.errModule = errModule;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}
