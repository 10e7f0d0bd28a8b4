/*
 * Runs one Bluetooth RFCOMM exchange on its own thread. run opens the socket, hands the streams to
 * the listener, and then either writes buffers or reads chunks until the link ends. It reports the
 * outcome through SocketClosed or Failed. The listener is optional: each callback is skipped when
 * it is null, and every callback runs on this connection's thread.
 */
package com.selvorix.base.components.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.selvorix.base.common.psCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * One RFCOMM connection to a Bluetooth device, run on its own thread. In write mode it sends the
 * buffer and then asks the listener (MustClose) for the next one until it answers null; in read
 * mode it passes what arrives to the listener until the link drops.
 */
public class BluetoothConnection extends Thread {

    public interface OnBluetoothReceiveInfo {
        void ReceivedInfo(byte[] bytes, int type);
        void SocketClosed();
        void StreamsSet(InputStream inStream, OutputStream outStream);
        void Failed();
        byte[] MustClose();
    }

    /** Serial Port Profile. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private final byte[] buffer;
    private final BluetoothPort.BlueMode mode;
    private final OnBluetoothReceiveInfo listener;
    private final boolean secure;
    private final UUID serviceUuid;
    /**
     * Set in run and reset to null by close, which is public so a caller can end the link.
     */
    private BluetoothSocket socket;

    public BluetoothConnection(BluetoothDevice device, byte[] buffer, BluetoothPort.BlueMode mode,
                               OnBluetoothReceiveInfo listener, boolean secure, UUID serviceUuid) {
        this.device = device;
        this.buffer = buffer;
        this.mode = mode;
        this.listener = listener;
        this.secure = secure;
        // A null service UUID falls back to the Serial Port Profile id.
        this.serviceUuid = serviceUuid != null ? serviceUuid : SPP_UUID;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void run() {
        try {
            socket = secure ? device.createRfcommSocketToServiceRecord(serviceUuid)
                    : device.createInsecureRfcommSocketToServiceRecord(serviceUuid);
            socket.connect();
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            if (listener != null) listener.StreamsSet(in, out);
            if (mode == BluetoothPort.BlueMode.write) {
                byte[] next = buffer;
                // After each buffer is flushed, MustClose supplies the next one. A null answer, or
                // no listener, ends the loop, and a null first buffer sends nothing.
                while (next != null) {
                    out.write(next);
                    out.flush();
                    next = listener != null ? listener.MustClose() : null;
                }
            } else {
                byte[] readBuffer = new byte[1024];
                int read;
                // read blocks until data arrives, so the loop ends only at end of stream or when
                // the link fails, which goes to the catch. Each chunk is copied into an array of
                // exactly read bytes (for example 37 bytes out of the 1024-byte buffer) and passed
                // on with type 0.
                while ((read = in.read(readBuffer)) > 0) {
                    byte[] data = new byte[read];
                    System.arraycopy(readBuffer, 0, data, 0, read);
                    if (listener != null) listener.ReceivedInfo(data, 0);
                }
            }
            close();
            if (listener != null) listener.SocketClosed();
        } catch (IOException | SecurityException e) {
            if (psCommon.isExtendedLog()) e.printStackTrace();
            close();
            if (listener != null) listener.Failed();
        }
    }

    public void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
    }
}
