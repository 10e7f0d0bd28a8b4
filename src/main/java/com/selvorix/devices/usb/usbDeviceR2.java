/*
 * Opens one USB device, chosen by a "vendorId/productId" path, and runs one buffered exchange with
 * it. serveData resolves the line settings, registers permissionReceiver and asks the system for
 * permission on the first attached device whose ids match. When permission is granted, the
 * receiver builds a ClientThread and starts it on a new thread, unless close() has already run.
 * ClientThread.run takes one of two paths: a usb-serial driver port with the configured
 * parameters, or raw bulk or interrupt endpoints set up with control transfers. It sends the bytes
 * collected in writeBuffer once and appends received bytes to readBuffer, which inputStream
 * drains. Output must be written before the thread runs, because run takes a single snapshot of
 * writeBuffer and then resets it.
 */
package com.selvorix.devices.usb;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each instance holds line settings, the two shared byte buffers and the close flag. The static
 * members hold the last device scan and the UsbManager that listDevices, serveData and
 * ClientThread.run share.
 */
public class usbDeviceR2 {
    public static final String TAG = usbDeviceR2.class.getSimpleName();
    /**
     * Static and shared by all instances; init replaces the whole list on each call instead of
     * merging.
     */
    public static List<DeviceEntry> deviceEntries = new ArrayList<>();
    public int baudRate;
    public pEnum.SerialPortBitsEnum bitsSetting;
    public pEnum.SerialPortParityEnum paritySetting;
    public pEnum.SerialPortStopBitsEnum stopBitsSetting;
    /**
     * Filled by serveData from the enum settings above; ClientThread derives its own copies from
     * the same enums.
     */
    public int dataBits;
    public int parity;
    public int stopBits;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public Thread thread = null;
    public ClientThread clientThread = null;
    /**
     * Set by listDevices and serveData; ClientThread.run reads it through getUsbManager, so one of
     * those must have run first. serveData sets it before it requests permission, which makes this
     * hold on the normal path.
     */
    public static UsbManager usbManager;
    /**
     * Ties the PendingIntent built in serveData to the filter of permissionReceiver, so both must
     * use this same string.
     */
    public static final String PERMISSION_ACTION = "com.selvorix.pos.USB_PERMISSION";

    public OnUsbListener onUsbListener;

    @SuppressLint("NewApi")
    public final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PERMISSION_ACTION.equals(intent.getAction())) {

                synchronized (this) {
                    final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {

                            // The adapter forwards ClientThread events to onUsbListener and checks
                            // for null on every call, because the listener can be set or replaced
                            // after the thread starts.
                            clientThread = new ClientThread(device, baudRate, bitsSetting,paritySetting, stopBitsSetting,usbDeviceR2.this, new ClientThread.OnUsbClientThreadListener() {
                                @Override
                                public void onDataSent() {
                                    if (onUsbListener != null) onUsbListener.onDataSent();
                                }

                                @Override
                                public void onClosed() {
                                    if (onUsbListener != null) onUsbListener.onClosed();
                                }

                                @Override
                                public void onError(int errorCode, String msg) {
                                    if (onUsbListener != null) onUsbListener.onError(errorCode, msg);
                                }
                            });
                            // If close() ran while the permission dialog was open, the thread
                            // object is created but only flagged terminated and never started, so
                            // no transfer takes place.
                            if (closed) {
                                if (psCommon.INSTANCE.isExtendedLog()) Log.d(TAG, "Peticion de cerrar y nos acaba de llegar el permiso");
                                clientThread.Terminate();
                            } else {
                                if (psCommon.INSTANCE.isExtendedLog()) Log.d(TAG, "Aqui estamos despues del clientThread. closed: " + closed);
                                // A new Thread is made for each grant; the field keeps only the
                                // most recent one.
                                thread = new Thread(clientThread);
                                thread.start();
                            }
                        } else {
                            if (psCommon.INSTANCE.isExtendedLog()) Log.d(TAG, "permission granted but no device received");
                        }
                    } else {
                        //Print the result information which will you get when you fail for permissions
                        if (psCommon.INSTANCE.isExtendedLog()) Log.d(TAG, "permission denied for the device " + device);
                    }
                }
                // Unregisters through the application context, which is the same context serveData
                // registered with; the two must match.
                psCommon.INSTANCE.getContext().getApplicationContext().unregisterReceiver(permissionReceiver);
            }
        }

    };

    /**
     * Pending output. outputStream appends to it under its own lock, and ClientThread.run copies
     * it with toByteArray and then resets it.
     */
    public ByteArrayOutputStream writeBuffer = new ByteArrayOutputStream();
    /**
     * FIFO of received bytes, boxed one per element. The IO manager listeners append under this
     * list's lock, and inputStream removes from the front under the same lock.
     */
    public ArrayList<Byte> readBuffer = new ArrayList<>();
    public InputStream inputStream = new InputStream() {

        @Override
        public int available() {
            // Returns the number of bytes queued so far without waiting; 0 only means nothing has
            // arrived yet.
            synchronized (readBuffer) {
                return readBuffer.size();
            }
        }

        @Override
        public int read() throws IOException {
            synchronized (readBuffer) {
                // Returns -1 on an empty buffer instead of blocking, so a caller that polls cannot
                // tell "no data yet" from end of stream by the return value alone.
                if (readBuffer.size() < 1) return -1;
                else {
                    byte b=readBuffer.get(0);
                    // Removing index 0 shifts every remaining element down by one, so draining n
                    // bytes costs work that grows with n squared.
                    readBuffer.remove(0);
                    // The mask keeps byte values above 127 from going negative: a stored 0xFF
                    // (byte -1) is returned as 255, so it is never mistaken for the -1 that means
                    // empty.
                    return b & 0xFF;
                }
            }
        }
    };
    public OutputStream outputStream = new OutputStream() {

        @Override
        public void write(int i) throws IOException {
            synchronized (writeBuffer) {
                // Only the low 8 bits are kept; for example write(0x1FF) stores 0xFF.
                writeBuffer.write((byte) i);
            }
        }
    };

    /**
     * Set by close(). permissionReceiver reads it to decide whether the granted device is used at
     * all.
     */
    public boolean closed = false;

    @SuppressLint("NewApi")
    public usbDeviceR2(File device, int baudRate, pEnum.SerialPortBitsEnum bitsSetting, pEnum.SerialPortParityEnum paritySetting, pEnum.SerialPortStopBitsEnum stopBitsSetting) throws SecurityException, IOException {

        devicePath=device.getPath();
        this.baudRate = baudRate;
        this.bitsSetting = bitsSetting;
        this.paritySetting = paritySetting;
        this.stopBitsSetting = stopBitsSetting;
    }

    @SuppressLint("NewApi")
    public static List<DeviceEntry> init(Context context) {
        ArrayList<DeviceEntry> result = new ArrayList<>();
        if (context!=null) {
            result = (ArrayList<DeviceEntry>) listDevices();
        }
        deviceEntries = result;
        return deviceEntries;
    }
    public static UsbManager getUsbManager() {
        return usbManager;
    }
    @SuppressLint("NewApi")
    public static List<DeviceEntry> listDevices() {
        usbManager = (UsbManager) psCommon.INSTANCE.getContext().getSystemService(Context.USB_SERVICE);

        List<DeviceEntry> entries = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            // When the device reports no manufacturer or product string, %s formats the null as
            // the text "null".
            String name = String.format("Vendor %s Product %s", device.getManufacturerName(), device.getProductName());
            UsbSerialProber prob = UsbSerialProber.getDefaultProber();
            UsbSerialDriver dd = prob.probeDevice(device);
            if (dd == null) {
                DeviceEntry entry = new DeviceEntry(device, null, name);
                entries.add(entry);
            } else {
                DeviceEntry entry = new DeviceEntry(device, dd, name);
                entries.add(entry);
            }
        }
        return entries;
    }
    /**
     * Boxes each byte in order, so an empty array gives an empty array; a null argument throws
     * NullPointerException when its length is read.
     */
    public static Byte[] toByteObjects(byte[] bytesPrim) {
        Byte[] bytes = new Byte[bytesPrim.length];

        int i = 0;
        for (byte b : bytesPrim) bytes[i++] = b;

        return bytes;
    }

    @SuppressLint("NewApi")
    public boolean close() {
        closed=true;
        if (clientThread != null) {
            clientThread.Terminate();
            if (psCommon.INSTANCE.isExtendedLog()) Log.d(TAG, "Peticion de cerrado con puerta abierta");
        } else {
            if (psCommon.INSTANCE.isExtendedLog()) Log.d(TAG, "Peticion de cerrado con puerta cerrada");
        }
        return true;
    }



    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }
    public String devicePath;
    /**
     * Must be called after the constructor and after any bytes are written. Its outcome arrives
     * later through permissionReceiver, or at once as onError(-2) on the calling thread.
     */
    public void serveData() throws SecurityException, IOException {
        // A null setting makes the switch on the enum throw NullPointerException before any USB
        // work begins.
        switch (bitsSetting) {
            case b_7: dataBits = UsbSerialPort.DATABITS_7; break;
            case b_8: dataBits = UsbSerialPort.DATABITS_8; break;
            default:  dataBits = UsbSerialPort.DATABITS_8; break;
        }
        switch (paritySetting) {
            case prt_Even:  parity = UsbSerialPort.PARITY_EVEN; break;
            case prt_Odd:   parity = UsbSerialPort.PARITY_ODD; break;
            case prt_None:  parity = UsbSerialPort.PARITY_NONE; break;
            default:        parity = UsbSerialPort.PARITY_NONE; break;
        }
        switch (stopBitsSetting) {
            // sb_0 and sb_1 both resolve to one stop bit.
            case sb_0: stopBits = UsbSerialPort.STOPBITS_1;     break;
            case sb_1: stopBits = UsbSerialPort.STOPBITS_1;     break;
            case sb_15: stopBits = UsbSerialPort.STOPBITS_1_5;  break;
            case sb_2: stopBits = UsbSerialPort.STOPBITS_2;     break;
            default: stopBits = UsbSerialPort.STOPBITS_1;       break;
        }

        // With no context the method returns without calling any listener, so the caller gets no
        // signal either way.
        if (psCommon.INSTANCE.getContext()==null) {
            return;
        }
        // The explicit package limits the broadcast to this app. FLAG_MUTABLE lets the system add
        // the device and granted extras that permissionReceiver reads.
        PendingIntent pi = PendingIntent.getBroadcast(
                psCommon.INSTANCE.getContext(),
                0,
                new Intent(PERMISSION_ACTION).setPackage(psCommon.INSTANCE.getContext().getPackageName()),
                PendingIntent.FLAG_MUTABLE);

        // The receiver is registered before requestPermission so that the reply cannot arrive
        // before anything is listening for it.
        IntentFilter filter = new IntentFilter(PERMISSION_ACTION);
        // Not exported: only this app's own permission intent reaches the receiver (the flag exists from API 33).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            psCommon.INSTANCE.getContext().getApplicationContext().registerReceiver(permissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            psCommon.INSTANCE.getContext().getApplicationContext().registerReceiver(permissionReceiver, filter);
        usbManager = (UsbManager) psCommon.INSTANCE.getContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> list = usbManager.getDeviceList();

        int iVendor=-1,iProduct=-1;

        // The device path has the form "vendorId/productId"
        String vendor_product[] = devicePath.split("/");
        if (vendor_product.length!=2) {
            // Pending output is dropped because no session will ever send it.
            writeBuffer.reset();
            if (onUsbListener != null) {
                onUsbListener.onError(-2, "DEVICE NOT FOUND");
            }
            return;
        }
        // A part that is not a decimal integer throws NumberFormatException out of serveData,
        // after the receiver is already registered.
        iVendor = Integer.parseInt(vendor_product[0]);
        iProduct = Integer.parseInt(vendor_product[1]);

        // The first device whose vendor and product ids both match wins; the early return means at
        // most one permission request per call.
        Iterator<UsbDevice> devices = list.values().iterator();
        while(devices.hasNext()){
            final UsbDevice device = devices.next();
            if(device.getVendorId() == iVendor &&
                    device.getProductId() == iProduct ){
                // The answer arrives asynchronously at permissionReceiver through the pending
                // intent.
                usbManager.requestPermission(device, pi);
                return;
            }
        }

        // Reached only when no attached device matched both ids.
        if (onUsbListener != null) {
            onUsbListener.onError(-2, "DEVICE NOT FOUND");
        }
    }

    /**
     * Returns null for any device, so DeviceEntry.deviceName is null for every entry built from a
     * scan.
     */
    public static String getDeviceName(UsbDevice device) {
        return null;
    }

    public void setOnUsbListener(OnUsbListener onSerialListener) {
        this.onUsbListener = onSerialListener;
    }

    /**
     * onError(-2) can be called on the caller's thread from serveData; the other callbacks come
     * from the client thread's work.
     */
    public interface OnUsbListener {
        void onDataSent();
        void onClosed();
        void onError(int errorCode, String errorMessage);
    }

    /**
     * One scan result: a device with its usb-serial driver, which is null for non-serial devices,
     * plus a display string.
     */
    public static class DeviceEntry {
        public UsbDevice device;
        public UsbSerialDriver driver;
        public String name;
        public String deviceName;

        public DeviceEntry(UsbDevice device, UsbSerialDriver driver, String name) {
            this.device = device;
            this.driver = driver;
            this.name = name;
            deviceName=getDeviceName(device);
        }

        /**
         * Builds an entry with no device or driver, only names; device and driver are set to null.
         */
        public DeviceEntry(String deviceName, String info) {
            this.device = null;
            this.driver = null;
            this.deviceName = deviceName;
            this.name = info;
        }

    }

    /**
     * Runs one session: it opens the device once, sends the owner's buffered output, and lets the
     * IO manager feed received bytes into the owner's readBuffer.
     */
    public static class ClientThread implements Runnable {

        public boolean terminated = false;
        public UsbDevice device;
        public usbDeviceR2 owner;
        public OnUsbClientThreadListener onUsbClientThreadListener;
        public final ExecutorService executor = Executors.newSingleThreadExecutor();
        public ConnectionType connectionType;
        public int baudRate;
        public pEnum.SerialPortBitsEnum bitsSetting;
        public pEnum.SerialPortParityEnum paritySetting;
        public pEnum.SerialPortStopBitsEnum stopBitsSetting;
        public int dataBits;
        public int parity;
        public int stopBits;

        public ClientThread(UsbDevice device, int baudRate, pEnum.SerialPortBitsEnum bitsSetting, pEnum.SerialPortParityEnum paritySetting, pEnum.SerialPortStopBitsEnum stopBitsSetting, usbDeviceR2 owner, OnUsbClientThreadListener onUsbClientThreadListener) {
            this.device = device;
            this.owner = owner;
            this.onUsbClientThreadListener = onUsbClientThreadListener;
            this.baudRate = baudRate;
            this.bitsSetting = bitsSetting;
            this.paritySetting = paritySetting;
            this.stopBitsSetting = stopBitsSetting;

            // Same mapping as serveData, repeated here so the thread carries its own resolved
            // values; a null enum throws here in the constructor.
            switch (bitsSetting) {
                case b_7: dataBits = UsbSerialPort.DATABITS_7; break;
                case b_8: dataBits = UsbSerialPort.DATABITS_8; break;
                default:  dataBits = UsbSerialPort.DATABITS_8; break;
            }
            switch (paritySetting) {
                case prt_Even:  parity = UsbSerialPort.PARITY_EVEN; break;
                case prt_Odd:   parity = UsbSerialPort.PARITY_ODD; break;
                case prt_None:  parity = UsbSerialPort.PARITY_NONE; break;
                default:        parity = UsbSerialPort.PARITY_NONE; break;
            }
            switch (stopBitsSetting) {
                case sb_0: stopBits = UsbSerialPort.STOPBITS_1;     break;
                case sb_1: stopBits = UsbSerialPort.STOPBITS_1;     break;
                case sb_15: stopBits = UsbSerialPort.STOPBITS_1_5;  break;
                case sb_2: stopBits = UsbSerialPort.STOPBITS_2;     break;
                default: stopBits = UsbSerialPort.STOPBITS_1;       break;
            }
        }
        public void Terminate() {
            this.terminated = true;
        }

        public void openDevice() {

        }

        public void closeDevice() {

        }

        @SuppressLint("NewApi")
        public UsbInterface getDeviceInterface(UsbDevice usbDevice) {
            UsbInterface cInterface = null;
            for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
                switch (usbDevice.getInterface(i).getInterfaceClass()) {
                    case 7:
                        cInterface = usbDevice.getInterface(i);
                        break;
                    case 10:
                        cInterface = usbDevice.getInterface(i);
                        break;
                    case 255:
                        cInterface = usbDevice.getInterface(i);
                        break;
                    case 3:
                        cInterface = usbDevice.getInterface(i);
                        break;
                }
                if(cInterface!=null) break;
            }
            return cInterface;
        }

        @SuppressLint("NewApi")
        public UsbEndpoint getEndPointToReceiveData(UsbInterface cInterface, UsbDevice usbDevice) {
            UsbEndpoint mUsbEndpoint = null;

            if (cInterface == null) {
                for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
                    switch (usbDevice.getInterface(i).getInterfaceClass()) {
                        case 7:
                            cInterface = usbDevice.getInterface(i);
                            break;
                        case 10:
                            cInterface = usbDevice.getInterface(i);
                            break;
                        case 255:
                            cInterface = usbDevice.getInterface(i);
                            break;
                        case 3:
                            cInterface = usbDevice.getInterface(i);
                            break;
                    }
                    if (cInterface!=null) break;
                }
            }

            if (cInterface != null) {
                for(int i = 0; i < cInterface.getEndpointCount(); i++) {
                    if (cInterface.getEndpoint(i).getDirection()== UsbConstants.USB_DIR_IN && cInterface.getEndpoint(i).getType()==UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        mUsbEndpoint = cInterface.getEndpoint(i);
                    }
                }
            }

            return mUsbEndpoint;
        }

        @SuppressLint("NewApi")
        public UsbEndpoint getEndPointToSendData(UsbInterface cInterface, UsbDevice usbDevice) {
            UsbEndpoint mUsbEndpoint = null;

            if (cInterface == null) {
                for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
                    switch (usbDevice.getInterface(i).getInterfaceClass()) {
                        case 7:
                            cInterface = usbDevice.getInterface(i);
                            break;
                        case 10:
                            cInterface = usbDevice.getInterface(i);
                            break;
                        case 255:
                            cInterface = usbDevice.getInterface(i);
                            break;
                        case 3:
                            cInterface = usbDevice.getInterface(i);
                            break;
                    }
                    if (cInterface!=null) break;
                }
            }

            if (cInterface != null) {
                for(int i = 0; i < cInterface.getEndpointCount(); i++) {
                    if (cInterface.getInterfaceClass()== UsbConstants.USB_CLASS_HID) {
                        if (cInterface.getEndpoint(i).getType()==UsbConstants.USB_ENDPOINT_XFER_INT) {
                            mUsbEndpoint = cInterface.getEndpoint(i);
                        }
                    } else {
                        if (cInterface.getEndpoint(i).getDirection()== UsbConstants.USB_DIR_OUT && cInterface.getEndpoint(i).getType()==UsbConstants.USB_ENDPOINT_XFER_BULK) {
                            mUsbEndpoint = cInterface.getEndpoint(i);
                        }
                    }
                }
            }

            return mUsbEndpoint;
        }

        /**
         * Probes the device twice with the default prober and returns the driver that owns port 0,
         * or null when the prober does not recognize the device.
         */
        public UsbSerialDriver getSerialDriver(UsbDevice device) {
            List<UsbSerialPort> ports = null;
            if (UsbSerialProber.getDefaultProber().probeDevice(device) != null)
                ports = UsbSerialProber.getDefaultProber().probeDevice(device).getPorts();
            if (ports != null) {
                return ports.get(0).getDriver();
            }
            return null;
        }

        @SuppressLint("NewApi")
        public void run() {
            // One-element holders for the manager created further down.
            final usbDeviceR2OtherIOManager[] ioManager = new usbDeviceR2OtherIOManager[1];
            final usbDeviceR2SerialIOManager[] ioSerialManager = new usbDeviceR2SerialIOManager[1];

            UsbSerialDriver dserial = getSerialDriver(device);
            if (dserial == null) {
                connectionType = ConnectionType.Other;
                UsbDeviceConnection conn;
                int b_rate;
                UsbInterface cInterface = getDeviceInterface(device);

                final UsbEndpoint mUsbEndpointWrite = getEndPointToSendData(cInterface, device);
                final UsbEndpoint mUsbEndpointRead = getEndPointToReceiveData(cInterface, device);

                // The session ends only when both endpoints are missing, and then with no
                // callback, so the owner's listener is never told.
                if (mUsbEndpointWrite == null && mUsbEndpointRead == null) {
                    return;
                }



                // A null connection skips the whole transfer, again with no callback.
                UsbDeviceConnection mUsbDeviceConnection = usbDeviceR2.getUsbManager().openDevice(device);
                if (mUsbDeviceConnection != null) {
                    // Maps the configured baud rate to the value sent in the first control
                    // transfer below; rates not listed send 0. For example, 9600 sends 16696.
                    switch(baudRate) {
                        case 300:    b_rate=10000;  break;
                        case 600:    b_rate=5000;   break;
                        case 1200:   b_rate=2500;   break;
                        case 2400:   b_rate=1250;   break;
                        case 4800:   b_rate=625;    break;
                        case 9600:   b_rate=16696;  break;
                        case 14400:  b_rate=32976;  break;
                        case 19200:  b_rate=32924;  break;
                        case 38400:  b_rate=49230;  break;
                        case 57600:  b_rate=52;     break;
                        case 115200: b_rate=26;     break;
                        default:     b_rate = 0;    break;
                    }
                    // Both control transfers run before the interface is claimed, and their
                    // results are not checked.
                    mUsbDeviceConnection.controlTransfer(0x40, 0x03, b_rate, 0, null, 0, 500);
                    mUsbDeviceConnection.controlTransfer(0x40, 0x02, 0x0200, 0, null, 0, 500);

                    conn = mUsbDeviceConnection;
                    // With force set to true the claim disconnects a kernel driver bound to the
                    // interface, if there is one.
                    conn.claimInterface(cInterface, true);

                    ioManager[0] = new usbDeviceR2OtherIOManager(mUsbEndpointWrite, mUsbEndpointRead, cInterface, conn, new usbDeviceR2OtherIOManager.Listener() {
                        @Override
                        public void onRunError(Exception e) {

                        }

                        @Override
                        public void onNewData(byte[] data) {
                            // Appends under the readBuffer lock so that inputStream sees whole
                            // chunks. With extended logging on, each byte is logged as two hex
                            // digits.
                            synchronized (owner.readBuffer) {
                                for (byte b : data) {
                                    if (psCommon.INSTANCE.isExtendedLog()) Log.d(TAG, String.format("%02X ", b));
                                    owner.readBuffer.add(b);
                                }
                            }
                        }

                        // Data was sent out.
                        public void onDataSent(usbDeviceR2OtherIOManager ioManager) {
                            if (onUsbClientThreadListener != null) {
                                if (psCommon.INSTANCE.isExtendedLog()) Log.d(TAG, "on data sent");
                                onUsbClientThreadListener.onDataSent();
                            }
                            if (psCommon.INSTANCE.isExtendedLog()) Log.d(TAG, "Stoped");
                            ioManager.stop();
                        }
                        // IO manager was stopped
                        public void onStopped(UsbInterface usbInterface, UsbDeviceConnection usbConnection) {
                            psCommon.INSTANCE.isExtendedLog();
                            if (usbConnection != null) {
                                psCommon.INSTANCE.isExtendedLog();
                                if (usbConnection.releaseInterface(usbInterface)) {
                                    psCommon.INSTANCE.isExtendedLog();
                                } else {
                                    psCommon.INSTANCE.isExtendedLog();
                                }
                                usbConnection.close();
                            }
                            if (onUsbClientThreadListener != null) {
                                psCommon.INSTANCE.isExtendedLog();
                                onUsbClientThreadListener.onClosed();
                            }
                        }

                    });

                    // Takes a snapshot of the pending output and then clears it; bytes written
                    // after this point are not part of this session.
                    ioManager[0].writeAsync(owner.writeBuffer.toByteArray());
                    owner.writeBuffer.reset();
                    try {
                        // Runs the manager on this thread. An IOException closes the connection
                        // and reports error -1 and then onClosed.
                        ioManager[0].step();
                    } catch (IOException e) {
                        try {
                            // Any failure to close is swallowed so that the error and closed
                            // callbacks still run.
                            conn.close();
                        } catch (Exception ignored) {

                        }
                        if (onUsbClientThreadListener != null) {
                            psCommon.INSTANCE.isExtendedLog();
                            onUsbClientThreadListener.onError(-1, e.getMessage());
                        }

                        if (onUsbClientThreadListener != null) {
                            psCommon.INSTANCE.isExtendedLog();
                            onUsbClientThreadListener.onClosed();
                        }
                        e.printStackTrace();
                    }
                }
            }
            else {
                // Only port 0 of the driver is used on this path.
                connectionType = ConnectionType.Serial;
                final UsbSerialDriver finalDserial = dserial;
                try {
                    // The connection is opened on the device the port's driver reports, and that
                    // port is opened with it.
                    UsbDeviceConnection connection = usbDeviceR2.getUsbManager().openDevice(dserial.getPorts().get(0).getDriver().getDevice());
                    dserial.getPorts().get(0).open(connection);
                    // Parameter order is baud rate, data bits, stop bits, parity, using the values
                    // resolved in the constructor.
                    dserial.getPorts().get(0).setParameters(baudRate, dataBits, stopBits, parity);

                    ioSerialManager[0] = new usbDeviceR2SerialIOManager(dserial.getPorts().get(0), new usbDeviceR2SerialIOManager.Listener() {
                        @Override
                        public void onRunError(Exception e) {

                        }

                        @Override
                        public void onNewData(byte[] data) {
                            synchronized (owner.readBuffer) {
                                for (byte b : data) {
                                    owner.readBuffer.add(b);
                                }
                            }
                        }
                    // Data was sent out.
                        public void onDataSent(usbDeviceR2SerialIOManager ioManager) {
                            // Unlike the raw-endpoint path, this stops the manager before it tells
                            // the owner that the data was sent.
                            if (psCommon.INSTANCE.isExtendedLog()) Log.d(TAG, "Stoped");
                            ioManager.stop();
                            if (onUsbClientThreadListener != null) onUsbClientThreadListener.onDataSent();
                        }
                        // IO manager was stopped
                        public void onStopped(UsbSerialPort serialPort) {
                            // onClosed sits in finally so it is still reported even if close
                            // throws an unchecked exception.
                            try {
                                try {
                                    serialPort.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } finally {
                                if (onUsbClientThreadListener != null) onUsbClientThreadListener.onClosed();
                            }
                        }
                    });
                    // Same single snapshot-and-reset of writeBuffer as the raw-endpoint path.
                    ioSerialManager[0].writeAsync(owner.writeBuffer.toByteArray());
                    owner.writeBuffer.reset();
                    try {
                        ioSerialManager[0].step();
                    } catch (IOException e) {
                        try {
                            // Closes port 0 before reporting, and a failure there is only printed,
                            // so the error and closed callbacks always follow.
                            finalDserial.getPorts().get(0).close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        if (onUsbClientThreadListener != null) onUsbClientThreadListener.onError(-1, e.getMessage());
                        if (onUsbClientThreadListener != null) onUsbClientThreadListener.onClosed();
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    if (onUsbClientThreadListener != null) onUsbClientThreadListener.onError(-1, e.getMessage());
                    if (onUsbClientThreadListener != null) onUsbClientThreadListener.onClosed();
                    e.printStackTrace();
                }
            }
        }

        /**
         * Set at the start of run to record which of the two paths the session took.
         */
        public enum ConnectionType {
            Serial,
            Other,
        };
        /**
         * Receives ClientThread events; permissionReceiver's adapter forwards each one to the
         * owner's OnUsbListener.
         */
        public interface OnUsbClientThreadListener {
            void onDataSent();
            void onClosed();
            void onError(int errorCode, String errorMessage);
        }
    }
}
