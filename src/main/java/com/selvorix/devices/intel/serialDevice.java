/*
 * Opens a serial device through SerialPortCitaq and exposes its input and output streams, and each
 * getter returns null when no port is held.
 */
package com.selvorix.devices.intel;

import android_serialport_api.SerialPortCitaq;

import com.selvorix.base.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class serialDevice {

    public Object serialPort=null;

    public serialDevice(File device, int speed, pEnum.SerialPortBitsEnum bits, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbits) throws SecurityException, IOException {
        serialPort = new SerialPortCitaq(device, speed, 0, false);
    }
    public serialDevice(File device, int speed, pEnum.SerialPortBitsEnum bits, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbits, pEnum.SerialPortProtocolEnum protocol) throws SecurityException, IOException {
        // Only the Hardware protocol passes true as the last SerialPortCitaq argument; any other
        // protocol opens the port as the five-argument constructor does.
        if (protocol== pEnum.SerialPortProtocolEnum.Hardware) {
            serialPort = new SerialPortCitaq(device, speed, 0, true);
        } else {
            serialPort = new SerialPortCitaq(device, speed, 0, false);
        }
    }
    /**
     * Returns true whether or not a port was open.
     */
    public boolean close() {
        if (serialPort!=null) ((SerialPortCitaq)serialPort).close();
        return true;
    }
    public InputStream getInputStream() {
        if (serialPort!=null) return ((SerialPortCitaq)serialPort).getInputStream();
        return null;
    }

    public OutputStream getOutputStream() {
        if (serialPort!=null) return ((SerialPortCitaq)serialPort).getOutputStream();
        return null;
    }
}
