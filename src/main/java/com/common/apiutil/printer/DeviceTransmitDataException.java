/*
 * Reports a data transmission error with the printing device. getDescription returns fixed text
 * whatever message or cause was given, and the constructors pass both straight to CommonException.
 */
package com.common.apiutil.printer;

import com.common.apiutil.CommonException;

/**
 * <b> The printer cannot work</b>
 * <hr>
 */
public class DeviceTransmitDataException extends CommonException {

    public DeviceTransmitDataException() {}

    @Override
    public String getDescription(){return "Device Transmit Data Error!";}

    public DeviceTransmitDataException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
    public DeviceTransmitDataException(String detailMessage) {

        super(detailMessage);
    }
    public DeviceTransmitDataException(Throwable throwable) {

        super(throwable);
    }
}
