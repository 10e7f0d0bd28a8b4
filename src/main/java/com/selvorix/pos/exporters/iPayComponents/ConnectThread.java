/*
 * Connects to a given Bluetooth device on its own thread and publishes the result through static
 * fields. On success the socket's streams become the shared input and output streams and
 * isConnected is set. The listener, if one is set, is told the outcome from this thread. cancel
 * closes the socket and clears the shared state. Only the socket belongs to an instance; the
 * streams and the flag are shared by every instance.
 */
package com.selvorix.pos.exporters.iPayComponents;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Opens the Bluetooth serial link (SPP) to the iPAY terminal. The streams and the connected flag
 * are shared (static), so MPOS reads and writes the terminal through them whatever opened the link.
 */
public class ConnectThread extends Thread {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static boolean isConnected = false;
    private static InputStream inputStream = null;
    private static OutputStream outputStream = null;

    public static InputStream getInputStream() { return inputStream; }
    public static void setInputStream(InputStream value) { inputStream = value; }
    public static OutputStream getOutputStream() { return outputStream; }
    public static void setOutputStream(OutputStream value) { outputStream = value; }

    public interface socketStatusChange {
        public void newSocketStatus(boolean isConnected);
    }

    private final BluetoothDevice device;
    private final Context context;
    private BluetoothSocket socket = null;
    private socketStatusChange onSocketStatusChange = null;

    public ConnectThread(BluetoothDevice device, Context context) {
        this.device = device;
        this.context = context;
    }

    public void setOnSocketStatusChange(socketStatusChange listener) {
        this.onSocketStatusChange = listener;
    }

    @Override
    public void run() {
        boolean connected = false;
        if (device != null) {
            try {
                // connect blocks this thread until the link is up or fails. An I/O failure or a
                // missing Bluetooth permission (SecurityException) lands in the catch.
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                // The shared streams are replaced only on success; a failed attempt leaves the
                // streams set before unchanged.
                setInputStream(socket.getInputStream());
                setOutputStream(socket.getOutputStream());
                connected = true;
            } catch (IOException | SecurityException e) {
                e.printStackTrace();
                closeSocket();
            }
        }
        // A null device reports false, like a failed connection.
        isConnected = connected;
        if (onSocketStatusChange != null) onSocketStatusChange.newSocketStatus(connected);
    }

    /**
     * Closes the link; the shared streams are dropped with it.
     */
    public void cancel() {
        closeSocket();
        isConnected = false;
        setInputStream(null);
        setOutputStream(null);
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The socket is cleared even when close throws, so a second call does nothing.
            socket = null;
        }
    }
}
