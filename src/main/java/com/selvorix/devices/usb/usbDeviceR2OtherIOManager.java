/*
 * Moves bytes over a pair of USB bulk endpoints on one connection, either writing queued output or
 * polling for input. Callers queue bytes with writeAsync, which appends to pendingOutput. Each
 * step sends everything queued or, when nothing is queued, reads one short packet and hands it to
 * the listener. run() repeats step on the calling thread while the state is RUNNING, and stop()
 * from another thread ends the loop after the current step. The instance lock guards state and
 * listener, and pendingOutput is locked on itself.
 */
package com.selvorix.devices.usb;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.selvorix.base.common.psCommon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;

public class usbDeviceR2OtherIOManager {
    public static final String TAG = "usbDeviceR2OtherIOManager";
    public static final boolean LOGGING_ENABLED = true;

    /**
     * run() sets RUNNING, and stop() and the end of run() set STOPPED; nothing in this class
     * assigns STOPPING.
     */
    public static enum ManagerState{
        NOTINITIATED, STOPPED, RUNNING, STOPPING;
        public static ManagerState[] all() {
            return new ManagerState[] {NOTINITIATED, STOPPED, RUNNING, STOPPING };
        }
    }

    /**
     * onDataSent follows every step, even one that neither wrote nor read.
     */
    public interface Listener {
        void onNewData(byte[] data);
        void onDataSent(usbDeviceR2OtherIOManager oi);
        void onRunError(Exception e);
        void onStopped(UsbInterface usbInterface, UsbDeviceConnection connection);
    }

    public static final int READ_TIMEOUT_MS = 200;
    public static final int WRITE_TIMEOUT_MS = 40000;

    public static final int BUFFER_SIZE = 4096;

    /**
     * Reads use only its first 64 bytes, and clear() after each consumed read puts the position
     * back at zero.
     */
    public final ByteBuffer readBuffer = ByteBuffer.allocate(BUFFER_SIZE);

    public Listener listener;

    public UsbInterface usbInterface;
    public UsbDeviceConnection connection;
    public UsbEndpoint inEndpoint;
    public UsbEndpoint outEndpoint;

    public usbDeviceR2OtherIOManager(UsbEndpoint outEndpoint, UsbEndpoint inEndpoint, UsbInterface usbInterface, UsbDeviceConnection connection) {
        this(outEndpoint, inEndpoint, usbInterface, connection,null);
    }

    public ByteArrayOutputStream pendingOutput = new ByteArrayOutputStream();

    public ManagerState state = ManagerState.NOTINITIATED;

    public usbDeviceR2OtherIOManager(UsbEndpoint outEndpoint, UsbEndpoint inEndpoint, UsbInterface usbInterface, UsbDeviceConnection connection, Listener listener) {
        this.outEndpoint = outEndpoint;
        this.inEndpoint = inEndpoint;
        this.usbInterface = usbInterface;
        this.connection = connection;
        this.listener = listener;
    }

    public final void stepOnce() throws IOException {
        step();
    }

    /**
     * Throws if already RUNNING; from STOPPING the state is kept, so the do-while runs step once
     * and exits.
     */
    public void run() {
        synchronized (this) {
            if (getState() != ManagerState.RUNNING) {
            if (state != ManagerState.STOPPING)
                state = ManagerState.RUNNING;
            } else
                throw new IllegalStateException("Already running.");
        }
        if (LOGGING_ENABLED)
            psCommon.INSTANCE.isExtendedLog();

        try {
            do {
                step();
            } while (getState() == ManagerState.RUNNING);
            if (LOGGING_ENABLED)
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Objects.toString(getState());
                }
        } catch (final Exception e) {
            if (psCommon.INSTANCE.isExtendedLog()) {
                e.getMessage();
            }
            final Listener listener = getListener();
            if (listener != null) {
                listener.onRunError(e);
            }
        } finally {
            // Fires onStopped even if stop() already reported it.
            synchronized (this) {
                state = ManagerState.STOPPED;
                if (LOGGING_ENABLED)
                    psCommon.INSTANCE.isExtendedLog();
                if (listener != null)
                    listener.onStopped(usbInterface,connection);
            }
        }
    }
    public void setListener(Listener listener) {
        synchronized (this) {
            this.listener = listener;
        }
    }

    public final synchronized ManagerState getState() {
        return state;
    }

    public synchronized Listener getListener() {
        return listener;
    }

    public void step() throws IOException {

        psCommon.INSTANCE.isExtendedLog();
        // Take the pending outgoing data.
        byte[] buffer = null;
        // Copying and resetting under one lock means bytes added meanwhile wait for the next step.
        synchronized (pendingOutput) {
            buffer = pendingOutput.toByteArray();
            pendingOutput.reset();
        }

        if (buffer.length > 0) {
            psCommon.INSTANCE.isExtendedLog();
            // The offset is buffer.length - len, so a partial write resumes: for 100 bytes, a
            // 64-byte transfer leaves len 36 and the next call starts at offset 64. Each negative
            // result uses one of six attempts, and when they run out the loop ends with len above
            // zero.
            int len = buffer.length, retry = 5;
            while ((len > 0) && (retry >= 0)) {
                final int wlen = connection.bulkTransfer(
                        outEndpoint,
                        buffer,
                        buffer.length - len,
                        len,
                        WRITE_TIMEOUT_MS);
                if (wlen < 0) {
                    --retry;
                } else {
                    len -= wlen;
                }
                psCommon.INSTANCE.isExtendedLog();
            }
        } else {
            final UsbEndpoint endpoint = inEndpoint;
            if (endpoint != null) {
                // Input is polled only when nothing was queued, and the 200 ms timeout bounds each
                // idle step.
                final int len = connection.bulkTransfer(
                        endpoint,
                        readBuffer.array(),
                        64,
                        READ_TIMEOUT_MS);
                if (len > 0) {
                    psCommon.INSTANCE.isExtendedLog();
                    final Listener listener = getListener();
                    if (listener != null) {
                        // A fresh copy lets the listener keep the bytes after readBuffer is
                        // reused.
                        final byte[] data = new byte[len];
                        readBuffer.get(data, 0, len);
                        listener.onNewData(data);
                    }
                    readBuffer.clear();
                }
            } else {
                psCommon.INSTANCE.isExtendedLog();
            }
        }
        Listener listener = this.listener;
        if (listener != null)
            listener.onDataSent(this);

    }

    /**
     * The loop in run() sees the new state only after its current step, which may wait out a 40 s
     * write timeout.
     */
    public synchronized void stop() {
        state = ManagerState.STOPPED;
        psCommon.INSTANCE.isExtendedLog();
        Listener listener = getListener();
        if (listener != null)
            listener.onStopped(usbInterface,connection);
    }


    /**
     * Null is ignored; bytes go out only when a later step runs.
     */
    public void writeAsync(final byte[] data) {
        if ((data == null)) return;
        synchronized (pendingOutput) {
            psCommon.INSTANCE.isExtendedLog();
            pendingOutput.write(data,0,data.length);
        }
    }

}
