/*
 * CommonException subtype whose getDescription reports that the device is not open; the
 * constructors add no state, so message and cause are held exactly as the parent Exception stores
 * them.
 */
package com.common.apiutil;

public class DeviceNotOpenException extends CommonException {


    private static final long serialVersionUID = -3693748800173552918L;

    public DeviceNotOpenException() {
        super();
    }

    public String getDescription() {
        return "Device not open!";
    }

    public DeviceNotOpenException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DeviceNotOpenException(String detailMessage) {
        super(detailMessage);
    }

    public DeviceNotOpenException(Throwable throwable) {
        super(throwable);
    }

}
