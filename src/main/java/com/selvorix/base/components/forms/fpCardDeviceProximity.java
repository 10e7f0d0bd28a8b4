/*
 * A settings card of device kind PRX around an fpDeviceProximity, whose serial and Casio test
 * buttons run a live read session. Each session registers a message callback that ends it, shows a
 * localized prompt and attaches a serial listener that toasts every reading on the button's UI
 * thread. It starts the device with InitAsync last. The Casio test is limited to one device code
 * and also switches the reader into Test mode and back to Normal. The Bluetooth, keyboard and
 * network buttons do nothing.
 */
package com.selvorix.base.components.forms;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceProximity;

import java.io.IOException;

public class fpCardDeviceProximity extends fpCardDeviceGeneric {

    public fpCardDeviceProximity(Context context, Object theCard) {
        super(context);
        DeviceKind = pEnum.DeviceKindEnum.PRX;
        // A non-null theCard must be an fpDeviceProximity, otherwise the cast throws
        // ClassCastException; the Casio test's casts rely on this.
        if (theCard!=null) theDevice = (fpDeviceProximity) theCard;
        else theDevice = new fpDeviceProximity();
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
        // Ending the session unregisters the callback, closes the device asynchronously and then
        // closes its port.
        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
            @Override
            public void MessageCallback() {
                pMessage.removeOnMessageCallback();
                theDevice.CloseAsync();
                theDevice.ClosePort();
            }
        });

        cComponentsCommon cc = cComponentsCommon.INSTANCE;
        String sDisplayMessage = cc.getMasterLanguageString("Información al usuario");
        // Uses the PRX-specific prompt key, which the Casio test below shares.
        String tMessage = cc.getMasterLanguageString("PulseAceptarParaFinalizarElModoPruebaPRX");

        pMessage.ShowMessage(cc.getContext(),sDisplayMessage,tMessage);
        theDevice.setOnSerialReceiverListener(new fpBaseDevice.OnSerialReceiverListener() {
            @Override
            public void onSerialReceived(String data) {
                // Posting puts the toast on the UI thread; with a null view, the reading is
                // dropped.
                if (i!=null)
                i.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(cc.getContext(),cc.getMasterLanguageString("VALORLEIDO_")+" "+data, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // The device starts only after the listener is attached, so no early reading lacks a
        // handler.
        theDevice.InitAsync();
    }

    @Override
    public void CasioPanelButtonTestClick(View i) {
        // Acts only for the model whose device code is PRX00005; for any other code, the button
        // does nothing.
        if (pBasics.isEquals(theDevice.getDeviceModel().getDeviceCode(),"PRX00005")) {
            // Teardown reverses the setup. Normal mode is restored first, then the callback
            // unregisters, the device closes asynchronously, the port closes, and the serial
            // listener is cleared so no further reading raises a toast.
            pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                @Override
                public void MessageCallback() {
                    ((fpDeviceProximity) theDevice).ChangeMode(fpDeviceProximity.Mode.Normal);
                    pMessage.removeOnMessageCallback();
                    theDevice.CloseAsync();
                    theDevice.ClosePort();
                    theDevice.setOnSerialReceiverListener(null);
                }
            });

            cComponentsCommon cc = cComponentsCommon.INSTANCE;
            String sDisplayMessage = cc.getMasterLanguageString("Información al usuario");
            String tMessage = cc.getMasterLanguageString("PulseAceptarParaFinalizarElModoPruebaPRX");

            // The prompt is shown before the switch to Test mode, which the callback above undoes
            // by restoring Normal.
            pMessage.ShowMessage(cc.getContext(),sDisplayMessage,tMessage);

            ((fpDeviceProximity) theDevice).ChangeMode(fpDeviceProximity.Mode.Test);
            theDevice.setOnSerialReceiverListener(new fpBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(String data) {
                    if (i!=null)
                    i.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(cc.getContext(),cc.getMasterLanguageString("VALORLEIDO_")+" "+data, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            // InitAsync comes after Test mode and the listener are set, so readings reach the
            // toast from the start.
            theDevice.InitAsync();
        }
    }

}
