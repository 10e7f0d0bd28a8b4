/*
 * Runnable posted to the main thread after a PIN is entered. It opens the gateway's dialog with
 * localized locating texts, then asks the gateway to complete pairing for the stored device code
 * with that PIN.
 */
package com.selvorix.pos.exporters;

import com.selvorix.pos.commons.persistence.cCore;

public class LocateDeviceTask implements Runnable {

    public final PinCodeCallback pinCodeCallback;
    public final String pin;

    public LocateDeviceTask(PinCodeCallback pinCodeCallback, String pin) {
        this.pinCodeCallback = pinCodeCallback;
        this.pin = pin;
    }

    @Override
    public void run() {
        pinCodeCallback.gateway.showDialog();
        pinCodeCallback.gateway.setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        pinCodeCallback.gateway.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
        // ShowResultCallback closes the dialog opened here and shows whether the device was found.
        pinCodeCallback.gateway.completePairing(pinCodeCallback.deviceCode, pin, new ShowResultCallback(this));
    }
}
