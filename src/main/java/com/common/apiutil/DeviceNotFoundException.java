/*
 * CommonException subtype for a device that cannot be found, going by its description text; its
 * constructors delegate unchanged and getDescription returns a fixed string independent of the
 * detail message.
 */
package com.common.apiutil;

public class DeviceNotFoundException extends CommonException {

    private static final long serialVersionUID = 1L;

    public DeviceNotFoundException() {
        super();
    }

    public String getDescription() {
        return "Cannot find device!";
    }

    public DeviceNotFoundException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DeviceNotFoundException(String detailMessage) {
        super(detailMessage);
    }

    public DeviceNotFoundException(Throwable throwable) {
        super(throwable);
    }

}
