/*
 * Drives a USB serial port one step at a time from a loop that sits outside this class. writeAsync
 * only queues bytes in pendingOutput. step drains that queue and writes it in one call with a 40 s
 * timeout; when nothing is queued, it does one read with a 200 ms timeout instead. stop clears
 * running and tells the listener.
 */
package com.selvorix.devices.usb;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Serial counterpart of usbDeviceR2OtherIOManager: each step either writes everything queued to the serial port or
 * reads once from it, and the listener hears of new data, of every finished step and of the stop.
 */
public class usbDeviceR2SerialIOManager {
    public static final int READ_TIMEOUT_MS = 200;
    public static final int WRITE_TIMEOUT_MS = 40000;
    public static final int BUFFER_SIZE = 4096;

    public interface Listener {
        void onNewData(byte[] data);

        void onDataSent(usbDeviceR2SerialIOManager ioManager);

        void onRunError(Exception e);

        void onStopped(UsbSerialPort serialPort);
    }

    public final UsbSerialPort serialPort;
    public Listener listener;
    public final byte[] readBuffer = new byte[BUFFER_SIZE];
    /**
     * Locked on its own monitor by both writeAsync and step.
     */
    public final ByteArrayOutputStream pendingOutput = new ByteArrayOutputStream();
    public boolean running = false;

    public usbDeviceR2SerialIOManager(UsbSerialPort serialPort, Listener listener) {
        this.serialPort = serialPort;
        this.listener = listener;
    }

    public void writeAsync(final byte[] data) {
        if (data == null) return;
        synchronized (pendingOutput) {
            pendingOutput.write(data, 0, data.length);
        }
    }

    public void step() throws IOException {
        byte[] buffer;
        synchronized (pendingOutput) {
            // Copy and reset happen in one locked block, so bytes queued during the write wait for
            // the next step instead of being lost.
            buffer = pendingOutput.toByteArray();
            pendingOutput.reset();
        }
        if (buffer.length > 0) {
            serialPort.write(buffer, WRITE_TIMEOUT_MS);
        } else {
            // A read that times out gives 0 and reports nothing; one read takes at most 4096
            // bytes.
            int len = serialPort.read(readBuffer, READ_TIMEOUT_MS);
            if (len > 0 && listener != null) {
                // Only the bytes read are copied, since readBuffer is reused by the next step.
                byte[] data = new byte[len];
                System.arraycopy(readBuffer, 0, data, 0, len);
                listener.onNewData(data);
            }
        }
        Listener l = listener;
        // Called after every step that returns, whether it wrote, read data or read nothing; an
        // IOException from the port skips it and reaches the caller.
        if (l != null) l.onDataSent(this);
    }

    public synchronized void stop() {
        running = false;
        if (listener != null) listener.onStopped(serialPort);
    }
}
