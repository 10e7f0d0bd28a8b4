/*
 * Receives the PIN dialog's outcome and, when a PIN was confirmed, schedules the device locating
 * step on the main thread.
 */
package com.selvorix.pos.exporters;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.exporters.factoryGatewayComponents.ui.AskPinCode;

public class PinCodeCallback implements AskPinCode.PinCodeCallback {

    public final cExporterFACTORYGATEWAY gateway;
    public final String deviceCode;

    public PinCodeCallback(cExporterFACTORYGATEWAY gateway, String deviceCode) {
        this.gateway = gateway;
        this.deviceCode = deviceCode;
    }

    @Override
    public void onResult(boolean result, String pinCode) {
        // A false result does nothing, so no locating dialog opens.
        if (result) {
            // The main looper lets LocateDeviceTask's dialog work run on the UI thread, whichever
            // thread delivered onResult.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new LocateDeviceTask(this, pinCode));
        }
    }
}
