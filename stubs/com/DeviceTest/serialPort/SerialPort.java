// Stand-in for the iMin serial-port SDK (com.DeviceTest.serialPort, not served here): only the members the POS calls.
package com.DeviceTest.serialPort;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A serial port opened on its device file; the speed is kept, not applied. */
public class SerialPort {
    private final int baudRate;
    private FileInputStream in;
    private FileOutputStream out;

    public SerialPort(File device, int baudRate, int flags) throws SecurityException, IOException {
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("Cannot open serial port " + device);
        }
        this.baudRate = baudRate;
        this.in = new FileInputStream(device);
        this.out = new FileOutputStream(device, true);
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void close() {
        try {
            if (in != null) in.close();
            if (out != null) out.close();
        } catch (IOException ignored) {
        }
        in = null;
        out = null;
    }
}
