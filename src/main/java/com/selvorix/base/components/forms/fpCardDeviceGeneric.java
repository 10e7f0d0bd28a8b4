package com.selvorix.base.components.forms;

import android.content.Context;
import android.view.View;

import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pSerial;
import com.selvorix.base.components.devices.fpBaseDevice;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Device card of the device settings: holds the device being configured and runs its test over
 * the panel of its connection kind. The static Populate* methods give the choices of the serial
 * settings (the labels of pEnum, and the serial and USB ports of the terminal).
 */
public class fpCardDeviceGeneric {

    protected Context context;
    public pEnum.DeviceKindEnum DeviceKind;
    /**
     * Null until it is set, and every test does nothing while it is null.
     */
    public fpBaseDevice theDevice;

    public fpCardDeviceGeneric(Context context) {
        this.context = context;
    }

    /** Test over a Bluetooth link; the cards of each kind replace it with their own. */
    public void BluetoothPanelButtonTestClick(View i) throws IOException {
        // Every panel's test button ends in runDeviceTest, so the connection kind does not change
        // what the test sends here.
        runDeviceTest();
    }

    public void KeyboardPanelButtonTestClick(View i) {
        runDeviceTest();
    }

    public void NetworkPanelButtonTestClick(View i) throws IOException {
        runDeviceTest();
    }

    public void SerialPanelButtonTestClick(View i) throws IOException {
        runDeviceTest();
    }

    /** Test of a device built into the terminal. */
    public void CasioPanelButtonTestClick(View i) throws IOException {
        runDeviceTest();
    }

    private void runDeviceTest() {
        if (theDevice != null) theDevice.Command_Test();
    }

    private static ArrayList<pCommonClases.ComboBoxData> fromLabels(String[] labels) {
        ArrayList<pCommonClases.ComboBoxData> items = new ArrayList<>();
        // Code and text are the same label, so a selection is stored as its label text.
        for (String label : labels) items.add(new pCommonClases.ComboBoxData(label, label));
        return items;
    }

    public static ArrayList<pCommonClases.ComboBoxData> PopulateVelocidadStatic() {
        return fromLabels(pEnum.SerialPortSpeedLit);
    }

    public static ArrayList<pCommonClases.ComboBoxData> PopulateParidadStatic() {
        return fromLabels(pEnum.SerialPortParityLit);
    }

    public static ArrayList<pCommonClases.ComboBoxData> PopulateBitsStatic() {
        return fromLabels(pEnum.SerialPortBitsLit);
    }

    public static ArrayList<pCommonClases.ComboBoxData> PopulateBitsParadaStatic() {
        return fromLabels(pEnum.SerialPortStopBitsLit);
    }

    public static ArrayList<pCommonClases.ComboBoxData> PopulateProtocolStatic() {
        return fromLabels(pEnum.SerialPortProtocolLit);
    }

    /** The serial ports of the terminal: code is the path, text the name. */
    public static ArrayList<pCommonClases.ComboBoxData> PopulateSerialPortsStatic() {
        ArrayList<pCommonClases.ComboBoxData> items = new ArrayList<>();
        // pSerial is initialised only on first use, and later calls reuse the port list it built.
        if (pSerial.ports == null) pSerial.initialize();
        // Still null after initialising gives an empty list, never null.
        if (pSerial.ports == null) return items;
        for (pSerial.Port port : pSerial.ports) {
            // The serial and USB lists split the same ports by path, so each port appears in
            // exactly one of them.
            if (!isUsbPath(port.path)) items.add(new pCommonClases.ComboBoxData(port.path, port.name));
        }
        return items;
    }

    /** The USB serial adapters (ttyUSB, ttyACM) of the terminal: code is the path, text the name. */
    public static ArrayList<pCommonClases.ComboBoxData> PopulateUSBPortsStatic() {
        ArrayList<pCommonClases.ComboBoxData> items = new ArrayList<>();
        if (pSerial.ports == null) pSerial.initialize();
        if (pSerial.ports == null) return items;
        for (pSerial.Port port : pSerial.ports) {
            if (isUsbPath(port.path)) items.add(new pCommonClases.ComboBoxData(port.path, port.name));
        }
        return items;
    }

    private static boolean isUsbPath(String path) {
        // Matched anywhere in the path: /dev/ttyUSB0 and /dev/ttyACM1 count as USB, and /dev/ttyS1
        // counts as serial.
        return path != null && (path.contains("ttyUSB") || path.contains("ttyACM"));
    }
}
