/*
 * A settings card of device kind SCA around an fpDeviceScale, which adopts the device passed in or
 * creates a default one. Only the serial test button acts, sending Command_Test when a device is
 * set; the other buttons do nothing.
 */
package com.selvorix.base.components.forms;

import android.content.Context;
import android.view.View;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDeviceScale;

import java.io.IOException;

public class fpCardDeviceScale extends fpCardDeviceGeneric {

	public fpCardDeviceScale(Context context, Object theCard) {
		super(context);
		DeviceKind = pEnum.DeviceKindEnum.SCA;
		// A non-null theCard must be an fpDeviceScale, otherwise the cast throws
		// ClassCastException.
		if (theCard!=null) theDevice =(fpDeviceScale) theCard;
		else theDevice = new fpDeviceScale();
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
		if (theDevice!=null) {
			theDevice.Command_Test();
		}
	}


}
