/*
 * Wraps a WAN connection driver and keeps no state of its own. create returns a driver object for
 * SunmiT1 and SunmiS2, or null for other types. The caller then passes the same type and that
 * object to open, close and the stream getters, which cast it and forward the call. For
 * unsupported types these return false or null, or do nothing.
 */
package com.selvorix.devices.api;

import com.selvorix.base.common.pCompliant;

import java.io.InputStream;
import java.io.OutputStream;

public class wanDevice {
    public Object create(pCompliant.InternalDeviceEnum deviceType) {
        switch (deviceType) {
            case SunmiT1:
            case SunmiS2:
                return new com.selvorix.devices.sunmi.wanDevice();
        }
        return null;
    }

    /**
     * The device argument must be the object create returned for the same type, or the cast fails.
     */
    public boolean open(pCompliant.InternalDeviceEnum deviceType,Object device) {
        switch (deviceType) {
            case SunmiT1:
            case SunmiS2:
                return ((com.selvorix.devices.sunmi.wanDevice)device).doOpen();
        }
        return false;
    }

    public void close(pCompliant.InternalDeviceEnum deviceType,Object device) {
        switch (deviceType) {
            case SunmiT1:
            case SunmiS2:
                ((com.selvorix.devices.sunmi.wanDevice)device).doClose();
        }
    }

    public InputStream getInputStream(pCompliant.InternalDeviceEnum deviceType, Object device) {
        switch (deviceType) {
            case SunmiT1:
            case SunmiS2:
                return ((com.selvorix.devices.sunmi.wanDevice)device).getInputStream();
        }
        return null;
    }

    public OutputStream getOutputStream(pCompliant.InternalDeviceEnum deviceType,Object device) {
        switch (deviceType) {
            case SunmiT1:
            case SunmiS2:
                return ((com.selvorix.devices.sunmi.wanDevice)device).getOutputStream();
        }
        return null;
    }
}
