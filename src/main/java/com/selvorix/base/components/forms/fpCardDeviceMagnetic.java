/*
 * A settings card of device kind WAN around an fpDeviceMagnetic. Its Casio and serial test buttons
 * run a live read session in four steps: register a message callback that ends the session, show a
 * localized prompt, attach a serial listener that toasts each reading, and only then start the
 * device with InitAsync. The session lasts until the message callback fires, which unregisters
 * itself and closes the device asynchronously. The Bluetooth, keyboard and network buttons do
 * nothing.
 */
package com.selvorix.base.components.forms;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceMagnetic;

import java.io.IOException;

public class fpCardDeviceMagnetic extends fpCardDeviceGeneric {

    public fpCardDeviceMagnetic(Context context, Object theCard) {
        super(context);
        DeviceKind = pEnum.DeviceKindEnum.WAN;
        // A non-null theCard must be an fpDeviceMagnetic, otherwise the cast throws
        // ClassCastException.
        if (theCard!=null) theDevice =(fpDeviceMagnetic) theCard;
        else theDevice = new fpDeviceMagnetic();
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
    public void CasioPanelButtonTestClick(View i) throws IOException {
        // The callback unregisters itself first and then closes the device asynchronously. It is
        // set before the prompt is shown, so it is already in place whenever the message reports
        // back.
        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
            @Override
            public void MessageCallback() {
                pMessage.removeOnMessageCallback();
                theDevice.CloseAsync();
            }
        });

        // Both strings are looked up by key through getMasterLanguageString, so the title and
        // prompt follow the app's master language.
        cComponentsCommon cc = cComponentsCommon.INSTANCE;
        String sDisplayMessage = cc.getMasterLanguageString("Información al usuario");
        String tMessage = cc.getMasterLanguageString("PulseAceptarParaFinalizarElModoPrueba");

        pMessage.ShowMessage(cc.getContext(),sDisplayMessage,tMessage);
        theDevice.setOnSerialReceiverListener(new fpBaseDevice.OnSerialReceiverListener() {
            @Override
            public void onSerialReceived(String data) {
                // Posting to the button view puts the toast on the UI thread, whatever thread
                // delivers the data. With a null view, the reading is dropped.
                if (i!=null)
                i.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(cc.getContext(),cc.getMasterLanguageString("VALORLEIDO_")+" "+data, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // InitAsync runs last, after the listener is attached, so even the first readings of the
        // session already have a handler.
        theDevice.InitAsync();
    }

    /**
     * Runs the same sequence as the Casio test; change both together to keep them in step.
     */
    @Override
    public void SerialPanelButtonTestClick(View i) throws IOException {
        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
            @Override
            public void MessageCallback() {
                pMessage.removeOnMessageCallback();
                theDevice.CloseAsync();
            }
        });

        cComponentsCommon cc = cComponentsCommon.INSTANCE;
        String sDisplayMessage = cc.getMasterLanguageString("Información al usuario");
        String tMessage = cc.getMasterLanguageString("PulseAceptarParaFinalizarElModoPrueba");

        pMessage.ShowMessage(cc.getContext(),sDisplayMessage,tMessage);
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
        theDevice.InitAsync();
    }

}
