// Stand-in for usb-serial-for-android (com.hoho.android.usbserial, not served here): only the members the POS calls.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

/** A USB device that is a serial adapter, and its ports. */
public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
