/*
 * Turns the native list of port descriptors into SerialPortDevice objects keyed by port name. It
 * also opens a device through SerialPort.Builder, logging the error and returning null when
 * opening fails.
 */
package com.pelribex.hardware.serial;

import android.util.Log;

import java.util.HashMap;
import java.util.regex.Pattern;

public class SerialPortManager {
    private static final String TAG = SerialPortManager.class.getName();
    private static final String PORT_WIN_NAME = "COM";
    private static final Pattern FIELD_DELIM = Pattern.compile("\\t");

    /* Public Util Method */
    public static HashMap<String, SerialPortDevice> getDeviceList() {
        String[] list = SerialPort.listPortDescriptors();
        // Returns null rather than an empty map when no ports are reported, so callers must check
        // for null.
        if (list == null || list.length <= 0)
            return null;

        HashMap<String, SerialPortDevice> portList = new HashMap<>();
        SerialPortDevice dev;
        for (String item : list) {
            // Each descriptor: port \t window name \t description \t hardware ID
            String[] fields = FIELD_DELIM.split(item, -1);

            // Splitting with limit -1 keeps trailing empty fields, so "ttyS0\tCOM1\t\t" still
            // yields four entries. A descriptor with fewer than three tabs has no fields[3] and
            // throws ArrayIndexOutOfBoundsException.
            String port = fields[0];
            String winName = fields[1];
            String desc = fields[2];
            String hwID = fields[3];

            dev = new SerialPortDevice(port, winName, desc, hwID);
            // A repeated port name replaces the entry stored earlier under that name.
            portList.put(fields[0], dev);
        }

        return portList;
    }

    public static SerialPort openDevice(SerialPortDevice dev) {
        SerialPort sp;

        try {
            sp = new SerialPort.Builder(dev).create();
        }
        catch (SerialPortIOException e) {
            Log.e(TAG, "Exception in SerialPortManager.openDevice", e);
            return null;
        }

        return sp;
    }
}
