/*
 * Opens a serial port device file and exposes its input and output streams. Every constructor
 * funnels into the (File, int, int) one, which creates the SerialPort and caches both streams, so
 * they are ready as soon as construction succeeds.
 */
package com.selvorix.devices.imin;

import com.DeviceTest.serialPort.SerialPort;
import com.selvorix.base.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class serialDevice {
    public InputStream inputStream;
    public OutputStream outputStream;
    public SerialPort serialPort;

    /**
     * Closes the port when one exists and returns true in every case.
     */
    public boolean close() {
        if (serialPort != null)
            serialPort.close();
        return true;
    }

    public InputStream getInputStream() { return this.inputStream; }
    public OutputStream getOutputStream() { return this.outputStream; }

    /**
     * The framing arguments are accepted, but only the device and baud rate are passed on, with
     * flags 0.
     */
    public serialDevice(File device, int baudRate, pEnum.SerialPortBitsEnum bits, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopBits) throws SecurityException, IOException {
        this(device, baudRate, 0);
    }
    public serialDevice(File device, int baudRate, pEnum.SerialPortBitsEnum bits, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopBits, pEnum.SerialPortProtocolEnum protocol) throws SecurityException, IOException {
        this(device, baudRate, 0);
    }

    public serialDevice(String device, int baudRate, int flags) throws SecurityException, IOException {
        this(new File(device), baudRate, flags);
    }

    public serialDevice(File device, int baudRate) throws SecurityException, IOException {
        this(device, baudRate, 0);
    }

    public serialDevice(String device, int baudRate) throws SecurityException, IOException {
        this(new File(device), baudRate, 0);
    }

    public serialDevice(File device, int baudRate, int flags) throws SecurityException, IOException {
        serialPort = new SerialPort(device, baudRate, flags);
        inputStream = serialPort.getInputStream();
        outputStream = serialPort.getOutputStream();
    }

}
