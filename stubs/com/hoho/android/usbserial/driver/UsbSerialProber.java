// Stand-in for usb-serial-for-android (com.hoho.android.usbserial, not served here): only the members the POS calls.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Recognises USB serial adapters: CDC-ACM devices and the usual adapter chips (FTDI, Prolific, Silicon Labs,
 * QinHeng CH34x) by vendor id. Their port moves data over the device's bulk endpoints; the line settings are sent
 * as a CDC SET_LINE_CODING request (the chip-specific set-ups of the adapters are not rebuilt).
 */
public class UsbSerialProber {
    private static final int[] SERIAL_VENDORS = {0x0403, 0x067B, 0x10C4, 0x1A86};
    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    /** The driver for device, or null when it is no serial adapter. */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        if (device == null) {
            return null;
        }
        // Any device from these vendors is taken, whatever its product id; the library's default
        // prober matches vendor and product id pairs from its table.
        for (int vendor : SERIAL_VENDORS) {
            if (device.getVendorId() == vendor) {
                return new BulkSerialDriver(device);
            }
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                return new BulkSerialDriver(device);
            }
        }
        return null;
    }

    static final class BulkSerialDriver implements UsbSerialDriver {
        private final UsbDevice device;
        private final List<UsbSerialPort> ports;

        BulkSerialDriver(UsbDevice device) {
            this.device = device;
            // Always a single port, while the library's FTDI driver gives one port per interface
            // of a multi-port chip.
            this.ports = Collections.<UsbSerialPort>singletonList(new BulkSerialPort(this));
        }

        @Override
        public UsbDevice getDevice() {
            return device;
        }

        @Override
        public List<UsbSerialPort> getPorts() {
            return ports;
        }
    }

    static final class BulkSerialPort implements UsbSerialPort {
        private static final int SET_LINE_CODING = 0x20;
        private static final int REQTYPE_HOST_TO_DEVICE_CLASS = 0x21;

        private final BulkSerialDriver driver;
        private UsbDeviceConnection connection;
        private UsbInterface dataInterface;
        private UsbInterface controlInterface;
        private UsbEndpoint in;
        private UsbEndpoint out;

        BulkSerialPort(BulkSerialDriver driver) {
            this.driver = driver;
        }

        @Override
        public UsbSerialDriver getDriver() {
            return driver;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (this.connection != null) {
                throw new IOException("Already open");
            }
            if (connection == null) {
                throw new IOException("Connection is null");
            }
            UsbDevice device = driver.getDevice();
            for (int i = 0; i < device.getInterfaceCount() && (in == null || out == null); i++) {
                UsbInterface intf = device.getInterface(i);
                if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                    controlInterface = intf;
                }
                UsbEndpoint bulkIn = null;
                UsbEndpoint bulkOut = null;
                for (int e = 0; e < intf.getEndpointCount(); e++) {
                    UsbEndpoint ep = intf.getEndpoint(e);
                    if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        continue;
                    }
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                        bulkIn = ep;
                    } else {
                        bulkOut = ep;
                    }
                }
                if (bulkIn != null && bulkOut != null) {
                    dataInterface = intf;
                    in = bulkIn;
                    out = bulkOut;
                }
            }
            // Only the data interface is claimed here; the library's CDC-ACM driver claims the
            // control interface as well.
            if (dataInterface == null || !connection.claimInterface(dataInterface, true)) {
                in = null;
                out = null;
                throw new IOException("No bulk data interface to claim");
            }
            this.connection = connection;
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            if (connection == null) {
                throw new IOException("Not open");
            }
            byte stop = (byte) (stopBits == STOPBITS_1_5 ? 1 : stopBits == STOPBITS_2 ? 2 : 0);
            byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    stop, (byte) parity, (byte) dataBits};
            int index = controlInterface != null ? controlInterface.getId() : 0;
            connection.controlTransfer(REQTYPE_HOST_TO_DEVICE_CLASS, SET_LINE_CODING, 0, index, coding, coding.length, 5000);
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            if (connection == null) {
                throw new IOException("Not open");
            }
            int n = connection.bulkTransfer(in, dest, dest.length, timeoutMillis);
            return Math.max(n, 0);
        }

        @Override
        public int write(byte[] src, int timeoutMillis) throws IOException {
            if (connection == null) {
                throw new IOException("Not open");
            }
            int offset = 0;
            while (offset < src.length) {
                int n = connection.bulkTransfer(out, src, offset, src.length - offset, timeoutMillis);
                if (n <= 0) {
                    throw new IOException("Write failed after " + offset + " of " + src.length + " bytes");
                }
                offset += n;
            }
            return offset;
        }

        @Override
        public void close() throws IOException {
            if (connection == null) {
                throw new IOException("Already closed");
            }
            try {
                connection.releaseInterface(dataInterface);
            } finally {
                connection.close();
                connection = null;
                in = null;
                out = null;
                dataInterface = null;
            }
        }
    }
}
