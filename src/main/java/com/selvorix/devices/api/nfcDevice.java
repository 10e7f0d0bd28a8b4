/*
 * Every device type maps to nfcAndroid through a switch that has only a default case, so each
 * method is a thin delegate. Callers create a handle, open it, use its streams and close it,
 * passing the same object back each time.
 */
package com.selvorix.devices.api;

import com.selvorix.base.common.pCompliant;
import com.selvorix.devices.api.generic.nfcAndroid;

import java.io.InputStream;
import java.io.OutputStream;

public class nfcDevice {

    public Object create(pCompliant.InternalDeviceEnum deviceType) {
        switch (deviceType) {
            default:
                return new nfcAndroid();
        }
    }

    public boolean open(pCompliant.InternalDeviceEnum deviceType, Object deviceObject) {
        nfcAndroid nfcDevice;
        switch (deviceType) {
            default:
                // deviceObject must be the value returned by create, because any other type throws
                // ClassCastException. A null deviceType throws NullPointerException in the switch.
                nfcDevice = (nfcAndroid) deviceObject;
                return nfcDevice.doOpen();
        }
    }

    public void close(pCompliant.InternalDeviceEnum deviceType, Object deviceObject) {
        nfcAndroid nfcDevice;
        switch (deviceType) {
            default:
                nfcDevice = (nfcAndroid) deviceObject;
                nfcDevice.doClose();
        }
    }

    public InputStream getInputStream(pCompliant.InternalDeviceEnum deviceType,Object deviceObject)  {
        nfcAndroid nfcDevice;
        switch (deviceType) {
            default:
                nfcDevice = (nfcAndroid) deviceObject;
                return nfcDevice.getInputStream();
        }
    }

    public OutputStream getOutputStream(pCompliant.InternalDeviceEnum deviceType,Object deviceObject)  {
        nfcAndroid nfcDevice;
        switch (deviceType) {
            default:
                nfcDevice = (nfcAndroid) deviceObject;
                return nfcDevice.getOutputStream();
        }
    }
}
