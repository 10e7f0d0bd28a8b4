package com.selvorix.devices.generic;

import android_serialport_api.SerialPortCitaq;

import com.selvorix.base.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plain serial port on a device file, for terminals with no serial SDK of their own (Zonerich, UNICO POS). Bits,
 * parity and stop bits are the port's own settings and are not changed; no flow control.
 */
public class serialDevice {

    public SerialPortCitaq serialPort = null;

    public serialDevice(File device, int speed, pEnum.SerialPortBitsEnum bits, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbits) throws SecurityException, IOException {
        // Only the device and speed are passed on; bits, parity and stopbits are not used, so the
        // port keeps its own settings.
        serialPort = new SerialPortCitaq(device, speed, 0, false);
    }

    public boolean close() {
        if (serialPort != null) serialPort.close();
        // After close the port is null, so a repeated close does nothing and the streams come back
        // null.
        serialPort = null;
        return true;
    }

    public InputStream getInputStream() {
        if (serialPort != null) return serialPort.getInputStream();
        return null;
    }

    public OutputStream getOutputStream() {
        if (serialPort != null) return serialPort.getOutputStream();
        return null;
    }
}
