/*
 * Opens a serial port on an FTDI USB converter through the D2XX driver and exposes it as Java
 * streams. A port name is mapped to an index in the driver's device list and checked against a
 * fresh count of devices. The port is then opened and set to the requested baud rate, frame format
 * and no flow control. One lazily created static D2xxManager is shared by every instance, and each
 * instance owns one FT_Device until close clears it, after which its streams throw.
 */
package com.selvorix.devices.ftdid2xx;

import android.content.Context;

import com.selvorix.base.common.pEnum;
import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serial port on an FTDI USB converter, through the D2XX driver. Ports are named by their place in the driver's
 * device list: "FTDIInternal" is the first (the one built into the terminal), "FTDI1", "FTDI2"... the next ones.
 */
public class serialDevice {
    public static final String INTERNAL_NAME = "FTDIInternal";
    public static final String NAME_PREFIX = "FTDI";
    public static final int READ_TIMEOUT_MS = 100;

    /**
     * Created on the first getManager call and kept for the process; a later call with another
     * context reuses it.
     */
    public static D2xxManager manager;
    public FT_Device ftDevice = null;

    public static D2xxManager getManager(Context context) throws IOException {
        if (manager == null) {
            try {
                manager = D2xxManager.getInstance(context);
            } catch (D2xxManager.D2xxException e) {
                // The driver's own exception is rewrapped so callers handle only IOException;
                // getDevices turns it into an empty list.
                throw new IOException(e.getMessage());
            }
        }
        return manager;
    }

    /**
     * Index in the driver's list for a port name; -1 when the name is none of ours.
     */
    public static int getIndexForName(String name) {
        if (INTERNAL_NAME.equals(name)) return 0;
        if (name != null && name.startsWith(NAME_PREFIX)) {
            try {
                // For example, "FTDI2" gives 2. "FTDI" alone or "FTDIx" fails to parse and gives
                // -1. "FTDI0" gives 0, the same index as the internal port.
                return Integer.parseInt(name.substring(NAME_PREFIX.length()));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Names of the FTDI ports present now; empty when the driver can't be had.
     */
    public static String[] getDevices(Context context) {
        try {
            // createDeviceInfoList rescans the bus, and names follow list order. A count of 3
            // gives FTDIInternal, FTDI1, FTDI2.
            int count = getManager(context).createDeviceInfoList(context);
            String[] names = new String[count];
            for (int i = 0; i < count; i++) {
                names[i] = (i == 0) ? INTERNAL_NAME : NAME_PREFIX + i;
            }
            return names;
        } catch (IOException e) {
            return new String[0];
        }
    }

    public serialDevice(File device, int baudrate, pEnum.SerialPortBitsEnum bits, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbits) throws SecurityException, IOException {
        Context context = com.selvorix.base.common.psCommon.INSTANCE.getContextMain();
        // Only the file's last name segment is used; its directory is ignored.
        int index = getIndexForName(device.getName());
        if (index < 0) throw new IOException("Not an FTDI port: " + device.getName());
        D2xxManager d2xx = getManager(context);
        // The list is rescanned here, so a converter that was unplugged since its name was listed
        // gets a clear error instead of a failed open.
        if (index >= d2xx.createDeviceInfoList(context)) throw new IOException("FTDI port not present: " + device.getName());
        ftDevice = d2xx.openByIndex(context, index);
        if (ftDevice == null || !ftDevice.isOpen()) throw new IOException("Cannot open FTDI port: " + device.getName());
        ftDevice.setBaudRate(baudrate);
        ftDevice.setDataCharacteristics(dataBits(bits), stopBits(stopbits), parity(parity));
        ftDevice.setFlowControl(D2xxManager.FT_FLOW_NONE, (byte) 0, (byte) 0);
    }

    public static byte dataBits(pEnum.SerialPortBitsEnum bits) {
        // The choice is made by enum name: any name containing "7" selects 7 data bits, and
        // everything else, null included, selects 8.
        if (bits != null && bits.name().contains("7")) return D2xxManager.FT_DATA_BITS_7;
        return D2xxManager.FT_DATA_BITS_8;
    }

    public static byte stopBits(pEnum.SerialPortStopBitsEnum stopbits) {
        // A name containing "2" selects 2 stop bits; any other value, or null, selects 1.
        if (stopbits != null && stopbits.name().contains("2")) return D2xxManager.FT_STOP_BITS_2;
        return D2xxManager.FT_STOP_BITS_1;
    }

    public static byte parity(pEnum.SerialPortParityEnum parity) {
        if (parity == null) return D2xxManager.FT_PARITY_NONE;
        // The match is case-insensitive. A name with neither "even" nor "odd" falls back to no
        // parity.
        String name = parity.name().toLowerCase();
        if (name.contains("even")) return D2xxManager.FT_PARITY_EVEN;
        if (name.contains("odd")) return D2xxManager.FT_PARITY_ODD;
        return D2xxManager.FT_PARITY_NONE;
    }

    public boolean close() {
        if (ftDevice != null) ftDevice.close();
        // Calling close again is harmless, and it always returns true.
        ftDevice = null;
        return true;
    }

    public InputStream getInputStream() {
        if (ftDevice == null) return null;
        // Each call returns a new wrapper over the same device; all wrappers stop working together
        // after close.
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                int n;
                // The one-byte read loops while a timed read returns 0, so it blocks until a byte
                // arrives. A negative count is reported as end of stream.
                do {
                    n = read(one, 0, 1);
                } while (n == 0);
                return n <= 0 ? -1 : (one[0] & 0xFF);
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (ftDevice == null) throw new IOException("FTDI port closed");
                byte[] buffer = new byte[len];
                // Waits at most READ_TIMEOUT_MS and may return 0 bytes. This method passes the 0
                // on, so its callers must treat 0 as "nothing yet", not as end of stream.
                int n = ftDevice.read(buffer, len, READ_TIMEOUT_MS);
                if (n > 0) System.arraycopy(buffer, 0, b, off, n);
                return n;
            }

            @Override
            public int available() {
                // Reports the bytes queued in the driver's receive buffer, or 0 once the port is
                // closed.
                return ftDevice == null ? 0 : ftDevice.getQueueStatus();
            }
        };
    }

    public OutputStream getOutputStream() {
        if (ftDevice == null) return null;
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (ftDevice == null) throw new IOException("FTDI port closed");
                // The slice from off is copied because the driver's write takes an array starting
                // at index 0. A short write raises IOException instead of a partial count.
                byte[] chunk = new byte[len];
                System.arraycopy(b, off, chunk, 0, len);
                if (ftDevice.write(chunk, len) < len) throw new IOException("FTDI write failed");
            }
        };
    }
}
