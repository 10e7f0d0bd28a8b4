/*
 * A settings card of device kind DRA around an fpDeviceDrawer, which adopts the device passed in
 * or creates a default one. The Bluetooth, network and serial test buttons all send Command_Test,
 * while the keyboard button does nothing.
 */
package com.selvorix.base.components.forms;

import android.content.Context;
import android.view.View;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDeviceDrawer;

import java.io.IOException;

public class fpCardDeviceDrawer extends fpCardDeviceGeneric {

    public fpCardDeviceDrawer(Context context, Object theCard) {
        super(context);
        DeviceKind = pEnum.DeviceKindEnum.DRA;
        // A non-null theCard must be an fpDeviceDrawer, otherwise the cast throws
        // ClassCastException.
        if (theCard!=null) theDevice =(fpDeviceDrawer) theCard;
        else theDevice = new fpDeviceDrawer();
    }

    @Override
    public void BluetoothPanelButtonTestClick(View i) throws IOException {
        theDevice.Command_Test();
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
