/*
 * Sets up USB access to the device through a UsbEnabler: init registers detection once and then
 * asks for the matching device, which arrives through usbListener and is kept in device; release
 * undoes that registration.
 */
package com.calsato.sp600;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

public class JCommander {
    private static final boolean DEBUG = true;
    private Context ctx;
    private UsbDevice device;

    private UsbEnabler enabler;
    private boolean isUsbEnabled;

    UsbEnabler.OnUSBListener usbListener = new UsbEnabler.OnUSBListener() {

        @Override
        public void onUSBDeviceConnect(UsbDevice _devInst) {
            if (DEBUG)
                Log.d(TAG, "JCommander.usbListener SP600 is found " + "vendor id : " + _devInst.getVendorId() + ", product id : " + _devInst.getProductId());
            // Set synchronously when access is already held, otherwise later from the permission
            // reply; stays null until then.
            device = _devInst;

        }
    };

    public JCommander(Context _ctx) {
        if (DEBUG)
            Log.d(TAG, "JCommander(Context ctx)");

        ctx = _ctx;
        enabler = new UsbEnabler(ctx, usbListener);
        isUsbEnabled = false;
    }

    public void init() {
        // The flag stops enabler.init from registering twice, while enableDevice still runs on
        // each call.
        if (false == isUsbEnabled) {
            enabler.init();
            isUsbEnabled = true;
        }
        enabler.enableDevice();
    }

    public void release() {
        if (isUsbEnabled) {
            enabler.release();
            isUsbEnabled = false;
        }
    }

    public byte[] sendCommand(byte[] command) {
        return  null;
    }


    public static final String TAG = "SP600";
}
