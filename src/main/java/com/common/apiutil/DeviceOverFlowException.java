/*
 * CommonException subtype for memory or buffer overflow, per its getDescription text; catching
 * CommonException also catches it, and getDescription gives the fixed overflow text whatever
 * detail message was passed in.
 */
package com.common.apiutil;

public class DeviceOverFlowException extends CommonException {


    private static final long serialVersionUID = -2720559549044825415L;

    public DeviceOverFlowException() {
        super();
    }

    public String getDescription() {
        return "Memory or buffer over flow!";
    }

    public DeviceOverFlowException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DeviceOverFlowException(String detailMessage) {
        super(detailMessage);
    }

    public DeviceOverFlowException(Throwable throwable) {
        super(throwable);
    }

}
