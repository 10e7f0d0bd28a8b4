// Stand-in for the FTDI D2XX Java driver (com.ftdi.j2xx, partly present here, not served): only the members the POS calls.
package com.ftdi.j2xx;

import android.hardware.usb.UsbDevice;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;

/**
 * One opened FTDI converter. The line settings are kept; bytes written are kept in WRITTEN (all devices, in order),
 * reads take what was put with receive().
 */
public class FT_Device {
    public static final ByteArrayOutputStream WRITTEN = new ByteArrayOutputStream();

    private final UsbDevice usbDevice;
    private final ArrayDeque<Byte> incoming = new ArrayDeque<>();
    private boolean open = true;
    private int baudRate;
    private byte dataBits, stopBits, parity;
    private short flowControl;

    FT_Device(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean setBaudRate(int baudRate) {
        this.baudRate = baudRate;
        return open;
    }

    public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
        return open;
    }

    public boolean setFlowControl(short flowControl, byte xon, byte xoff) {
        this.flowControl = flowControl;
        return open;
    }

    /** Bytes waiting to be read. */
    public synchronized int getQueueStatus() {
        return incoming.size();
    }

    /** What the converter received from the line (for a run to feed answers). */
    public synchronized void receive(byte[] data) {
        for (byte b : data) incoming.add(b);
    }

    /**
     * waitMs is ignored: this returns at once with what is queued, where the FTDI driver waits up
     * to waitMs.
     */
    public synchronized int read(byte[] data, int length, long waitMs) {
        if (!open) return -1;
        int n = 0;
        while (n < length && !incoming.isEmpty()) data[n++] = incoming.poll();
        return n;
    }

    public int write(byte[] data, int length) {
        if (!open) return -1;
        synchronized (WRITTEN) {
            WRITTEN.write(data, 0, length);
        }
        return length;
    }

    public void close() {
        open = false;
    }
}
