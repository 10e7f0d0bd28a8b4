/*
 * Keeps a process-wide UsbManager, taken from a Context by init, and opens USB devices looked up
 * by name in its device list. Call init first, because the other methods read the static field.
 */
package app.device;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

public class UsbHelper {

    public static UsbManager usbManager;

    public static UsbManager getUsbManager() {
        return usbManager;
    }

    public static UsbDeviceConnection openDeviceByName(String deviceName) {
        UsbDevice device = usbManager.getDeviceList().get(deviceName);
        // An unknown device name yields null instead of a connection.
        if(device == null) {
            return null;
        }
        return usbManager.openDevice(device);
    }

    public static void init(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }
}
