/*
 * A settings card of device kind TEF around an fpDevicePaymentGateway, which adopts the device
 * passed in or creates a default one. Only the serial test button acts, by sending Command_Test;
 * every other button does nothing.
 */
package com.selvorix.base.components.forms;

import android.content.Context;
import android.view.View;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDevicePaymentGateway;

import java.io.IOException;

public class fpCardDevicePaymentGateway extends fpCardDeviceGeneric {

    public fpCardDevicePaymentGateway(Context context, Object theCard) {
        super(context);
        DeviceKind = pEnum.DeviceKindEnum.TEF;
        // A non-null theCard must be an fpDevicePaymentGateway, otherwise the cast throws
        // ClassCastException.
        if (theCard!=null) theDevice =(fpDevicePaymentGateway) theCard;
        else theDevice = new fpDevicePaymentGateway();
    }

    @Override
    public void BluetoothPanelButtonTestClick(View i) throws IOException {

    }

    @Override
    public void KeyboardPanelButtonTestClick(View i) {

    }

    @Override
    public void NetworkPanelButtonTestClick(View i) throws IOException {

    }

    @Override
    public void SerialPanelButtonTestClick(View i) throws IOException {
        theDevice.Command_Test();
    }


}
