/*
 * CommonException subtype for a bad device state; it carries no fields of its own, forwarding
 * every constructor to the parent, and its getDescription returns a constant that simply repeats
 * the class name.
 */
package com.common.apiutil;

public class InvalidDeviceStateException extends CommonException {
    private static final long serialVersionUID = 1L;

    public InvalidDeviceStateException() {
        super();
    }

    public String getDescription() {
        return "InvalidDeviceStateException!";
    }

    public InvalidDeviceStateException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public InvalidDeviceStateException(String detailMessage) {
        super(detailMessage);
    }

    public InvalidDeviceStateException(Throwable throwable) {
        super(throwable);
    }

}
