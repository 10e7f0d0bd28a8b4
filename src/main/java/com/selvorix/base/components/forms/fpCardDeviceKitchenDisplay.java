/*
 * A settings card of device kind MON around an fpDeviceKitchenDisplay, which adopts the device
 * passed in or creates a default one. The network and serial test buttons send Command_Test, while
 * the Bluetooth and keyboard buttons do nothing.
 */
package com.selvorix.base.components.forms;

import android.content.Context;
import android.view.View;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDeviceKitchenDisplay;

import java.io.IOException;

public class fpCardDeviceKitchenDisplay extends fpCardDeviceGeneric {

    public fpCardDeviceKitchenDisplay(Context context, Object theCard) {
        super(context);
        DeviceKind = pEnum.DeviceKindEnum.MON;
        // A non-null theCard must be an fpDeviceKitchenDisplay, otherwise the cast throws
        // ClassCastException.
        if (theCard!=null) theDevice =(fpDeviceKitchenDisplay) theCard;
        else theDevice = new fpDeviceKitchenDisplay();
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
