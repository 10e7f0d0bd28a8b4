/*
 * Wraps a barcode scanner device. Over Bluetooth, the test mode shows a message and toasts each
 * string received, and the connection closes when the user accepts the message. Other helpers
 * check the model's device code for camera and trigger scanners. fireTrigger asks a scnDevice to
 * fire the trigger on the base class's InternalDevice.
 */
package com.selvorix.base.components.devices;

import android.view.View;
import android.widget.Toast;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.persistence.fpDeviceCommand;
import com.selvorix.devices.api.scnDevice;

public class fpDeviceScanner extends fpBaseDevice {

    public fpDeviceScanner() {}
    public fpDeviceScanner(fpBaseDevice copyFrom) {super(copyFrom); }

    @Override
    public void Cache_Commands() {
        super.Cache_Commands();
        // The loop body is empty, so only the commands cached by the base class are kept.
        for (fpDeviceCommand item:this.getDeviceModel().getDeviceCommands().getCommands()) {

        }
    }

//region TEST
    public int Command_Test(View view) {
        int rt = 0;
        switch (getConnectionKind()) {
            case Bluetooth:
                // The callback removes itself before closing, so accepting the message closes the
                // connection once.
                pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                    @Override
                    public void MessageCallback() {
                        pMessage.removeOnMessageCallback();
                        CloseAsync();
                    }
                });
                pMessage.ShowMessage(cComponentsCommon.INSTANCE.getContext(), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("PulseAceptarParaFinalizarElModoPrueba"));
                setOnSerialReceiverListener(new OnSerialReceiverListener() {
                    @Override
                    public void onSerialReceived(final String data) {
                        // Received text is posted to the view's thread for the toast. It is
                        // dropped when view is null.
                        if (view != null) view.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(cComponentsCommon.INSTANCE.getContext(), data, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                // The receiver listener and the message callback are both set before InitAsync is
                // called.
                InitAsync();
                break;
            default:
                break;
        }
        return rt;
    }
    //endregion

    public boolean IsCamera() {
        return pBasics.isEquals("SCN00004",this.getDeviceModel().getDeviceCode());
    }
    public boolean IsTriggered() { return pBasics.isEquals("SCN00006",this.getDeviceModel().getDeviceCode()); }
    /**
     * A new scnDevice is created on every call.
     */
    public void fireTrigger() {
        scnDevice InternalScanner = new scnDevice();
        InternalScanner.fireTrigger(pCompliant.getDeviceIdentifier(), InternalDevice);
    }
}
