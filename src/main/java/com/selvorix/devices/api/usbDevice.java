/*
 * Wraps a usbDeviceR2 behind the same deviceType and backend pair used for serial devices, though
 * every device type builds the same backend class. The constructor creates the backend. open
 * reports whether the backend exists, while close, ServeData and the stream getters forward to it
 * after a null check. The static Initialize supplies the device entries to choose from.
 */
package com.selvorix.devices.api;

import android.content.Context;

import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.devices.usb.usbDeviceR2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class usbDevice {
    public pCompliant.InternalDeviceEnum deviceType;
    /**
     * Always a usbDeviceR2 when set by the constructor; each method casts it back to that class.
     */
    public Object backend;

    public usbDevice(pCompliant.InternalDeviceEnum deviceType, File device, int baudrate, pEnum.SerialPortBitsEnum bits, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbits) throws SecurityException, IOException {
        this.deviceType = deviceType;

        switch (deviceType) {
            default:
                this.backend = new usbDeviceR2(device, baudrate, bits, parity, stopbits);
                break;
        }
    }

    /**
     * Velopos gets three fixed entries with ids 4 to 6. Every other type uses the list produced by
     * usbDeviceR2.init with the given context.
     */
    public static List<usbDeviceR2.DeviceEntry> Initialize(pCompliant.InternalDeviceEnum device, Context context) {
        switch (device) {
            case Velopos:
                List<usbDeviceR2.DeviceEntry> deviceList = new ArrayList<>();
                deviceList.add(new usbDeviceR2.DeviceEntry("4","USBComInternal"));
                deviceList.add(new usbDeviceR2.DeviceEntry("5","USBComPort1"));
                deviceList.add(new usbDeviceR2.DeviceEntry("6","USBComPort2"));
                return deviceList;
            default:
                return usbDeviceR2.init(context);
        }
    }

    /**
     * Performs no I/O and reports only whether the constructor stored a backend.
     */
    public boolean open() {
        switch (this.deviceType) {
            default:
                return this.backend != null;
        }

    }

    public boolean close() {
        switch (this.deviceType) {
            default:
                if (backend != null) return ((usbDeviceR2)backend).close();
                else return false;
        }
    }

    /**
     * An IOException from serveData is printed and then swallowed, so the caller gets no sign that
     * serving failed. A null backend does nothing.
     */
    public void ServeData() {
        switch (this.deviceType) {
            default:
                if (backend != null)
                    try {
                        ((usbDeviceR2)backend).serveData();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                break;
        }
    }

    public InputStream getInputStream() {
        switch (this.deviceType) {
            default:
                if (backend != null) return ((usbDeviceR2)backend).getInputStream();
                else return null;
        }	
    }

    public OutputStream getOutputStream() {
        switch (this.deviceType) {
            default:
                if (backend != null) return ((usbDeviceR2)backend).getOutputStream();
                else return null;
        }
    }

    /**
     * Returns the backend uncast, giving access to usbDeviceR2 methods not forwarded here; returns
     * null if no backend exists.
     */
    public Object getInternalReference() {
        return this.backend;
    }

}
