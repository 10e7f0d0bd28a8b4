package com.selvorix.devices.sunmi;

import android_serialport_api.SerialPortSunmi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Built-in scale of the Sunmi T1, on its own serial port. read() asks the scale for one weight; the answer is read
 * by the caller from getInputStream(). The port is opened on first use.
 */
public class scaleDevice {
    public static final String SCALE_PORT = "/dev/ttyS4";
    public static final int SCALE_BAUDRATE = 9600;
    /** Weight request: the scale answers with one line holding the current weight. */
    public static final byte[] WEIGHT_REQUEST = "W\r\n".getBytes(StandardCharsets.US_ASCII);

    public SerialPortSunmi port = null;

    public scaleDevice() {
    }

    public final boolean openPort() {
        // The first open port is kept and reused by every later call until close().
        if (port != null) return true;
        try {
            port = new SerialPortSunmi(new File(SCALE_PORT), SCALE_BAUDRATE, 0);
            return true;
        } catch (SecurityException | IOException e) {
            // No port is kept after a failure, so the next call tries to open it again.
            port = null;
            return false;
        }
    }

    public InputStream getInputStream() {
        if (!openPort()) return null;
        return port.getInputStream();
    }

    public OutputStream getOutputStream() {
        if (!openPort()) return null;
        return port.getOutputStream();
    }

    /**
     * Only sends the request. Write errors are dropped, so the caller just sees no answer on
     * getInputStream().
     */
    public void read() {
        OutputStream out = getOutputStream();
        if (out == null) return;
        try {
            out.write(WEIGHT_REQUEST);
            out.flush();
        } catch (IOException ignored) {
        }
    }

    public void close() {
        if (port != null) port.close();
        // Cleared so that the next use opens the port again.
        port = null;
    }
}
