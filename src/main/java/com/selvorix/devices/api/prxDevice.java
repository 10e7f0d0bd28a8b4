/*
 * Offers create, open, close and stream calls keyed by InternalDeviceEnum, but every branch
 * returns null or false or does nothing, so no device is reached. A null device still throws
 * NullPointerException at each switch.
 */
package com.selvorix.devices.api;

import com.selvorix.base.common.pCompliant.InternalDeviceEnum;

import java.io.InputStream;
import java.io.OutputStream;

public class prxDevice {

    public Object create(InternalDeviceEnum pIntDevice) {
        switch (pIntDevice) {
            case Unknown:
                return null;
            default:
                return null;
        }
    }
    /**
     * Returns false for every device, including Unknown, whatever handle is passed.
     */
    public boolean open(InternalDeviceEnum pIntDevice,Object prxDevice) {
        switch (pIntDevice) {
            case Unknown:
                return false;
            default:
                return false;
        }
    }
    public void close(InternalDeviceEnum pIntDevice,Object prxDevice) {
        switch (pIntDevice) {
            case Unknown:
                break;
            default:
                break;
        }
    }
    public InputStream getInputStream(InternalDeviceEnum pIntDevice,Object prxDevice) {
        switch (pIntDevice) {
            case Unknown:
                return null;
            default:
                return null;
        }
    }
    public OutputStream getOutputStream(InternalDeviceEnum pIntDevice,Object prxDevice) {
        switch (pIntDevice) {
            case Unknown:
                return null;
            default:
                return null;
        }
    }

}
