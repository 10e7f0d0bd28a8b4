// Stand-in for the SAM4S serial-port SDK (com.serialport, not served here): only the members the POS calls.
package com.serialport;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * The device's serial ports, by index (0 = /dev/com1, 1 = /dev/com2). The line settings given to config are
 * kept, not applied: the device file is read and written as it is. openFD answers null when the port's file
 * can't be opened.
 */
public class SerialPort {
    private int baudRate;
    private int dataBits;
    private int parity;
    private int stopBits;
    private int flowControl;
    private RandomAccessFile file;
    private InputStream in;
    private OutputStream out;

    public void config(int baudRate, int dataBits, int parity, int stopBits, int flowControl) {
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.parity = parity;
        this.stopBits = stopBits;
        this.flowControl = flowControl;
    }

    public FileDescriptor openFD(int portIndex) {
        try {
            file = new RandomAccessFile("/dev/com" + (portIndex + 1), "rw");
            FileDescriptor fd = file.getFD();
            in = new FileInputStream(fd);
            out = new FileOutputStream(fd);
            return fd;
        } catch (IOException | SecurityException e) {
            file = null;
            return null;
        }
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void closeFD(int portIndex) {
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException ignored) {
        }
        file = null;
        in = null;
        out = null;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getDataBits() {
        return dataBits;
    }

    public int getParity() {
        return parity;
    }

    public int getStopBits() {
        return stopBits;
    }

    public int getFlowControl() {
        return flowControl;
    }
}
