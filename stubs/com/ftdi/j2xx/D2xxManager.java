// Stand-in for the FTDI D2XX Java driver (com.ftdi.j2xx, partly present here, not served): only the members the POS calls.
package com.ftdi.j2xx;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the FTDI converters (USB vendor 0x0403) the system sees and opens them. A converter is not rebuilt: an
 * opened FT_Device keeps what is written to it and reads what was queued for it.
 */
public class D2xxManager {
    public static final int FTDI_VENDOR_ID = 0x0403;

    public static final byte FT_DATA_BITS_7 = 7;
    public static final byte FT_DATA_BITS_8 = 8;
    public static final byte FT_STOP_BITS_1 = 0;
    public static final byte FT_STOP_BITS_2 = 2;
    public static final byte FT_PARITY_NONE = 0;
    public static final byte FT_PARITY_ODD = 1;
    public static final byte FT_PARITY_EVEN = 2;
    public static final short FT_FLOW_NONE = 0x0000;

    public static class D2xxException extends Exception {
        public D2xxException(String message) {
            super(message);
        }
    }

    private static D2xxManager instance;
    private final List<UsbDevice> devices = new ArrayList<>();

    public static synchronized D2xxManager getInstance(Context context) throws D2xxException {
        if (context == null) throw new D2xxException("No context");
        if (instance == null) instance = new D2xxManager();
        return instance;
    }

    /** Reads the converters present now and returns how many there are. */
    public synchronized int createDeviceInfoList(Context context) {
        devices.clear();
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usb != null) {
            for (UsbDevice d : usb.getDeviceList().values()) {
                if (d.getVendorId() == FTDI_VENDOR_ID) devices.add(d);
            }
        }
        return devices.size();
    }

    /** Opens the converter at this place of the last list; null when there is none. */
    public synchronized FT_Device openByIndex(Context context, int index) {
        // This only wraps the UsbDevice; the FTDI driver opens its USB connection and gives null
        // when that fails.
        if (index < 0 || index >= devices.size()) return null;
        return new FT_Device(devices.get(index));
    }
}
