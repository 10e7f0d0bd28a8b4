/*
 * Offers create, open, close, stream access and a trigger call for a device chosen by
 * InternalDeviceEnum. Every branch returns null or false or does nothing, so callers get no
 * handle, no streams and no trigger for any device. A null device throws NullPointerException at
 * each switch.
 */
package com.selvorix.devices.api;

import com.selvorix.base.common.pCompliant.InternalDeviceEnum;

import java.io.InputStream;
import java.io.OutputStream;

public class scnDevice {

    public Object create(InternalDeviceEnum pIntDevice) {
        switch (pIntDevice) {
            case Unknown:
                return null;
            default:
                return null;
        }
    }
    public boolean open(InternalDeviceEnum pIntDevice,Object scnDevice) {
        switch (pIntDevice) {
            case Unknown:
                return false;
            default:
                return false;
        }
    }
    public void close(InternalDeviceEnum pIntDevice,Object scnDevice) {
        switch (pIntDevice) {
            case Unknown:
                break;
            default:
                break;
        }
    }
    public InputStream getInputStream(InternalDeviceEnum pIntDevice,Object scnDevice) {
        switch (pIntDevice) {
            case Unknown:
                return null;
            default:
                return null;
        }
    }
    public OutputStream getOutputStream(InternalDeviceEnum pIntDevice,Object scnDevice) {
        switch (pIntDevice) {
            case Unknown:
                return null;
            default:
                return null;
        }
    }
    /**
     * Ignores both the device and the handle, so the call has no effect for any device.
     */
    public void fireTrigger(InternalDeviceEnum pIntDevice,Object scnDevice) {
        switch (pIntDevice) {
            case Unknown:
                break;
            default:
                break;
        }
    }

}
