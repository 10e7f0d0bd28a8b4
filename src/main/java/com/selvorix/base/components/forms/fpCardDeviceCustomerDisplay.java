/*
 * A settings card of device kind VFD around an fpDeviceCustomerDisplay, which adopts the device
 * passed in or creates a default one. The network and Casio test buttons each send Command_Test
 * and then close and dispose the port, while the Bluetooth and keyboard buttons do nothing.
 */
package com.selvorix.base.components.forms;

import android.content.Context;
import android.view.View;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;

import java.io.IOException;

public class fpCardDeviceCustomerDisplay extends fpCardDeviceGeneric {

    public fpCardDeviceCustomerDisplay(Context context, Object theCard) {
        super(context);
        DeviceKind = pEnum.DeviceKindEnum.VFD;
        // A non-null theCard must be an fpDeviceCustomerDisplay, otherwise the cast throws
        // ClassCastException.
        if (theCard!=null) theDevice =(fpDeviceCustomerDisplay) theCard;
        else theDevice = new fpDeviceCustomerDisplay();
    }

    @Override
    public void BluetoothPanelButtonTestClick(View i) throws IOException {

    }

    @Override
    public void KeyboardPanelButtonTestClick(View i) {

    }

    @Override
    public void NetworkPanelButtonTestClick(View i) throws IOException {
        // Close comes before dispose, and both follow the test command, so the port is released
        // after every press; with no device set the press is ignored.
        if (theDevice!=null) {
            theDevice.Command_Test();
            theDevice.ClosePort();
            theDevice.DisposePort();
        }
    }

    @Override
    public void CasioPanelButtonTestClick(View i) throws IOException {
        if (theDevice!=null) {
            theDevice.Command_Test();
            theDevice.ClosePort();
            theDevice.DisposePort();
        }
    }

}
