/*
 * Subclass of CommonException with no state of its own; every constructor forwards unchanged to
 * the parent, and getDescription returns its own fixed already-open text instead of the parent's,
 * ignoring any detail message.
 */
package com.common.apiutil;

public class DeviceAlreadyOpenException extends CommonException {

    private static final long serialVersionUID = 775254919822242857L;

    public DeviceAlreadyOpenException() {
        super();
    }

    public String getDescription() {
        return "Device already opened!";
    }

    public DeviceAlreadyOpenException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DeviceAlreadyOpenException(String detailMessage) {
        super(detailMessage);
    }

    public DeviceAlreadyOpenException(Throwable throwable) {
        super(throwable);
    }


}
