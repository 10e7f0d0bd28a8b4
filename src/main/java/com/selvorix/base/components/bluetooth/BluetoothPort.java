package com.selvorix.base.components.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Entry to the Bluetooth devices: the paired devices, a device by address, and the connections
 * that print to (write) or read from them.
 */
public final class BluetoothPort {

    public enum BlueMode {
        write,
        read
    }

    /** A paired device as the device settings list it. */
    public static class BluetoothElement {
        private final String id;
        private final String name;

        public BluetoothElement(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /** The device's address. */
        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            // Shown as "name (address)"; a device without a name gives e.g. "
            // (00:11:22:AA:BB:CC)".
            return (name != null ? name : "") + " (" + id + ")";
        }
    }

    private BluetoothPort() {}

    @SuppressLint("MissingPermission")
    public static ArrayList<BluetoothElement> getBluetoothPairedDevices() {
        ArrayList<BluetoothElement> result = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A terminal without Bluetooth gives an empty list.
        if (adapter == null) return result;
        try {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                result.add(new BluetoothElement(device.getAddress(), device.getName()));
            }
        } catch (SecurityException ignored) {
            // Without the Bluetooth permission no paired device is listed.
        }
        return result;
    }

    public static BluetoothDevice getDeviceFromAddress(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // checkBluetoothAddress accepts only the upper-case "00:11:22:AA:BB:CC" form. Checking
        // first avoids the IllegalArgumentException that getRemoteDevice throws for anything else.
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) return null;
        return adapter.getRemoteDevice(address);
    }

    /**
     * Starts a connection to the device at address: in write mode buffer is sent (then what
     * MustClose hands back), in read mode what arrives goes to the listener. secure chooses an
     * authenticated link (Bluetooth 2.1 and up); serviceUuid null means the Serial Port Profile.
     * The listener's Failed is called when the device cannot be reached.
     */
    public static BluetoothConnection Setup(String deviceCode, String address, byte[] buffer, BlueMode mode,
                                            BluetoothConnection.OnBluetoothReceiveInfo listener, boolean secure, UUID serviceUuid) {
        BluetoothDevice device = getDeviceFromAddress(address);
        // Here Failed runs on the caller's thread. Once the connection starts, it runs on the
        // connection thread.
        if (device == null) {
            if (listener != null) listener.Failed();
            return null;
        }
        BluetoothConnection connection = new BluetoothConnection(device, buffer, mode, listener, secure, serviceUuid);
        // Returns at once; connecting, sending and reading happen on the connection's own thread.
        connection.start();
        return connection;
    }
}
