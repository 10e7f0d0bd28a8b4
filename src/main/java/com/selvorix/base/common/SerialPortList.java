/*
 * Appends a pSerial.Port built from name and path to the caller's list.
 */
package com.selvorix.base.common;

import java.util.ArrayList;

public final class SerialPortList {
    public static void addPort(String name, String path, ArrayList<pSerial.Port> arrayList) {
        arrayList.add(new pSerial.Port(name, path));
    }
}
