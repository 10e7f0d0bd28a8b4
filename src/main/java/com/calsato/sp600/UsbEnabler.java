/*
 * Finds a specific USB device by vendor and product ID, obtains user permission for it when needed
 * and hands it to an OnUSBListener. init registers a receiver that logs attach and detach
 * broadcasts; enableDevice scans attached devices and either reports a match at once or registers
 * a one-shot permission receiver and asks UsbManager for access, reporting the device when the
 * grant broadcast arrives. Two flags record which receivers are registered so init, enableDevice
 * and release can be called repeatedly, and release undoes init.
 */
package com.calsato.sp600;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

public class UsbEnabler {
    private static final boolean DEBUG = true;

    private Context ctx;
    private OnUSBListener usbListener;

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so each unregister call is guarded by its flag and each register call sets it.
     */
    private boolean isUsbPermissionReceiverRegistered;
    private boolean isUsbDetectionReceiverRegistered;

    public UsbEnabler(Context _ctx, OnUSBListener _l) {
        this.ctx = _ctx;
        this.usbListener = _l;
        this.isUsbPermissionReceiverRegistered = false;
        this.isUsbDetectionReceiverRegistered = false;
    }

    /**
     * Registers the detection receiver at most once; a second call while registered does nothing.
     */
    public void init() {
        if (false == isUsbDetectionReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            ctx.registerReceiver(mUsbDetectionReceiver, filter);
            isUsbDetectionReceiverRegistered = true;
        }
    }

    public void enableDevice() {
        // A permission request is still awaiting its reply, so scanning again would register
        // mUsbPermissionReceiver a second time and request access twice.
        if (isUsbPermissionReceiverRegistered)
            return;

        final UsbManager usbManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
        // Map of currently attached devices keyed by device name; only its values are used.
        final HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (deviceList != null) {
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            if (DEBUG)
                Log.d(TAG, "Enumerate usb devices");

            while(deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                if (DEBUG)
                    Log.d(TAG, "Vendor ID:" + String.format("0x%04X", device.getVendorId())
                            + "  Product ID:" + String.format("0x%04X", device.getProductId())
                            + "  ManufactureName:" + device.getManufacturerName()
                    );

                // Both IDs must match; other devices are only logged. Every matching device in the
                // map is handled in turn.
                if (device.getVendorId() == VENDOR_ID && device.getProductId() == PRODUCT_ID) {
                    if (DEBUG) Log.d(TAG, "SP600 is found");
                    // The receiver is registered before requestPermission so the reply broadcast
                    // cannot arrive unheard; the answer comes later, asynchronously, through
                    // mUsbPermissionReceiver.
                    if (!usbManager.hasPermission(device)) {
                        // The broadcast carries ACTION_USB_PERMISSION, the same action the filter
                        // on the next line matches.
                        PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(ctx, 0, new Intent(ACTION_USB_PERMISSION), 0);
                        IntentFilter usbPermissionFilter = new IntentFilter(ACTION_USB_PERMISSION);
                        ctx.registerReceiver(mUsbPermissionReceiver, usbPermissionFilter);
                        isUsbPermissionReceiverRegistered = true;
                        usbManager.requestPermission(device, usbPermissionIntent);
                    }
                    else {
                        // Permission is already held, so the listener runs synchronously inside
                        // enableDevice instead of from a broadcast.
                        if (usbListener != null)
                            usbListener.onUSBDeviceConnect(device);
                    }
                }
            }
        }
    }

    /**
     * Only the detection receiver is removed here; a pending permission receiver is removed by its
     * own onReceive once the reply arrives.
     */
    public void release() {
        if (isUsbDetectionReceiverRegistered) {
            ctx.unregisterReceiver(mUsbDetectionReceiver);
            isUsbDetectionReceiverRegistered = false;
        }
    }

    /**
     * Private action shared by the PendingIntent and the permission filter; both must use the same
     * string for the reply to be delivered.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private final BroadcastReceiver mUsbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (DEBUG)
                Log.d(TAG, "mUsbPermissionReceiver.intent.getaction : " + intent.getAction());

            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    // A missing extra defaults to false, so it is treated as a denial and only
                    // logged.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (DEBUG)
                            Log.d(TAG, "Grant permission for device " + device);
                        if (device != null && usbListener != null) {
                            usbListener.onUSBDeviceConnect(device);
                        }
                    } else {
                        Log.e(TAG, "Permission denied for device " + device);
                    }
                }

                // Unregisters after every reply, granted or denied, which clears the flag so a
                // later enableDevice call can request permission again.
                if (isUsbPermissionReceiverRegistered) {
                    ctx.unregisterReceiver(mUsbPermissionReceiver);
                    isUsbPermissionReceiverRegistered = false;
                }
            }
        }
    };


    /**
     * Receives the attach and detach broadcasts registered by init and only logs the device IDs;
     * it neither notifies the listener nor calls enableDevice.
     */
    private final BroadcastReceiver mUsbDetectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (DEBUG)
                Log.d(TAG, "mUsbDetectionReceiver.intent.getaction : " + intent.getAction());

            UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device != null) {
                if (DEBUG)
                    Log.d(TAG, "Vendor ID:" + String.format("0x%04X", device.getVendorId())
                            + "  Product ID:" + String.format("0x%04X", device.getProductId())
                            + "  ManufactureName:" + device.getManufacturerName()
                    );
            }
        }
    };

    /**
     * Diagnostic dump of every attached device: device fields first, then one log entry per
     * interface holding that interface's fields and all its endpoints.
     */
    private void listUsbDeviceInfo() {
        final UsbManager usbManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
        final HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (deviceList != null) {
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while(deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                Log.i(TAG, "Device Name:" + device.getDeviceName());
                Log.i(TAG, "Device ID:" + device.getDeviceId());
                Log.i(TAG, "Device Class:" + device.getDeviceClass());
                Log.i(TAG, "Device Protocl:" + device.getDeviceProtocol());
                Log.i(TAG, "Device Vendor ID:" + String.format("0x%04X", device.getVendorId()));
                Log.i(TAG, "Device Product ID:" + String.format("0x%04X", device.getProductId()));
                Log.i(TAG, "Device Interface Count:" + device.getInterfaceCount());

                for (int i = 0; i < device.getInterfaceCount(); ++i) {
                    UsbInterface intf = device.getInterface(i);

                    String infoString = new String();
                    infoString += "Interface " + i + ":\n";
                    infoString += "Interface ID:" + intf.getId() + "\n";
                    infoString += "Inteface class:" + intf.getInterfaceClass() + "\n";
                    infoString += "Interface protocol:" + intf.getInterfaceProtocol() + "\n";
                    infoString += "Endpoint count:" + intf.getEndpointCount() + "\n\n";

                    for (int j = 0; j < intf.getEndpointCount(); ++j) {
                        UsbEndpoint ep = intf.getEndpoint(j);
                        infoString += "Endpoint " + j + ":\n";
                        infoString += "Attributes: " + ep.getAttributes() + "\n";
                        infoString += "Direction: " + ep.getDirection() + "\n";
                        infoString += "Number: " + ep.getEndpointNumber() + "\n";
                        infoString += "Interval: " + ep.getInterval() + "\n";
                        infoString += "Packet size: " + ep.getMaxPacketSize() + "\n";
                        infoString += "Type: " + ep.getType() + "\n\n";
                    }
                    Log.i(TAG, infoString);
                }

            }
        }
        else {
            Log.e(TAG, "Unable to get usb device list");
        }
    }


    /**
     * Called with a matching device once access to it is held, either from enableDevice or from
     * the permission reply.
     */
    public interface OnUSBListener {
        void onUSBDeviceConnect(UsbDevice _devInst);
    }

    /**
     * Compared in enableDevice against each attached device's vendor and product IDs.
     */
    private static final int VENDOR_ID = 1105;
    private static final int PRODUCT_ID = 37125;
    public static final String TAG = "UsbEnabler";
}
