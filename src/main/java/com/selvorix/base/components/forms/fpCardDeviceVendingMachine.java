/*
 * Vending machine device card whose constructor binds a supplied fpDeviceVendingMachine or a new
 * one, with device kind VMA. The network and serial tests both send the device's test command; the
 * keyboard and Bluetooth tests do nothing.
 */
package com.selvorix.base.components.forms;

import android.content.Context;
import android.view.View;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDeviceVendingMachine;

import java.io.IOException;

public class fpCardDeviceVendingMachine extends fpCardDeviceGeneric
{
    /**
     * A non-null theDevice must be an fpDeviceVendingMachine or the cast throws
     * ClassCastException.
     */
    public fpCardDeviceVendingMachine(Context context, Object theDevice) {
        super(context);
        this.DeviceKind= pEnum.DeviceKindEnum.VMA;
        if (theDevice!=null)
            this.theDevice=(fpDeviceVendingMachine)theDevice;
        else
            this.theDevice =new fpDeviceVendingMachine();
    }

    @Override
    public void NetworkPanelButtonTestClick(View anchorView) throws IOException {
        theDevice.Command_Test();
    }
    @Override
    public void KeyboardPanelButtonTestClick(View anchorView) {
        return;
    }
    @Override
    public void SerialPanelButtonTestClick(final View anchorView) throws IOException {
        theDevice.Command_Test();
    }
    @Override
    public void BluetoothPanelButtonTestClick(final View anchorView) throws IOException {
        return;
    }
}
