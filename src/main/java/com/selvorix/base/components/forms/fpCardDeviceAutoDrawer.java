/*
 * A settings card of device kind EDR around an fpDeviceAutoDrawer, which adopts the device passed
 * in or creates a default one. The network and serial test buttons both send Command_Test, while
 * the Bluetooth and keyboard buttons do nothing.
 */
package com.selvorix.base.components.forms;

import android.content.Context;
import android.view.View;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDeviceAutoDrawer;

import java.io.IOException;

public class fpCardDeviceAutoDrawer extends fpCardDeviceGeneric {

    public fpCardDeviceAutoDrawer(Context context, Object theCard) {
        super(context);
        DeviceKind = pEnum.DeviceKindEnum.EDR;
        // A non-null theCard must be an fpDeviceAutoDrawer or the cast throws ClassCastException;
        // null gets a fresh device.
        if (theCard!=null) theDevice =(fpDeviceAutoDrawer) theCard;
        else theDevice = new fpDeviceAutoDrawer();
    }

    @Override
    public void BluetoothPanelButtonTestClick(View i) throws IOException {

    }

    @Override
    public void KeyboardPanelButtonTestClick(View i) {

    }

    @Override
    public void NetworkPanelButtonTestClick(View i) throws IOException {
        theDevice.Command_Test();
    }

    @Override
    public void SerialPanelButtonTestClick(View i) throws IOException {
        theDevice.Command_Test();
    }

}
