/*
 * Scanner device card that runs test actions for a barcode scanner from the card's test buttons.
 * The constructor binds the card to a supplied scanner device or to a new one. The serial and
 * Bluetooth tests share one flow: they register a close-on-accept message callback, show an
 * instruction message, and register a receiver that toasts each read value on the UI thread. They
 * then start the device asynchronously, so the test runs until the user accepts the message. The
 * Casio test instead takes a single barcode through pPipes, and only for one device model code;
 * the network and keyboard tests do nothing.
 */
package com.selvorix.base.components.forms;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pPipes;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceScanner;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class fpCardDeviceScanner extends fpCardDeviceGeneric
{
    /**
     * A non-null theDevice must be an fpDeviceScanner, otherwise the cast throws
     * ClassCastException; null yields a freshly constructed scanner device.
     */
    public fpCardDeviceScanner(Context context,Object theDevice) {
        super(context);
        this.DeviceKind= pEnum.DeviceKindEnum.SCN;
        if (theDevice!=null)
            this.theDevice=(fpDeviceScanner)theDevice;
        else
            this.theDevice =new fpDeviceScanner();
    }

    @Override
    public void NetworkPanelButtonTestClick(final View anchorView) throws IOException {
        return;
    }
    @Override
    public void KeyboardPanelButtonTestClick(final View anchorView) {
        return;
    }
    @Override
    public void SerialPanelButtonTestClick(final View anchorView) throws IOException {
        // Registered before the message is shown so that pressing accept ends the test: the
        // callback unregisters itself first, then closes the device asynchronously.
        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
            @Override
            public void MessageCallback() {
                pMessage.removeOnMessageCallback();
                theDevice.CloseAsync();
            }
        });
        pMessage.ShowMessage(cComponentsCommon.INSTANCE.getContext(), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("PulseAceptarParaFinalizarElModoPrueba"));
        // The listener is in place before InitAsync below, so data read right after the device
        // opens is not missed. With a null anchorView each read is dropped without any feedback.
        theDevice.setOnSerialReceiverListener(new fpBaseDevice.OnSerialReceiverListener() {
            @Override
            public void onSerialReceived(String data) {
                if (anchorView!=null)
                {
                    // post runs the toast on the thread that owns the view, whatever thread
                    // delivered the data.
                    anchorView.post(new Runnable() {
                        @Override
                        public void run() {
                            cComponentsCommon common=cComponentsCommon.INSTANCE;
                            Toast.makeText(common.getContext(), common.getMasterLanguageString("VALORLEIDO_")+" "+data,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        theDevice.InitAsync();
    }
    @Override
    public void BluetoothPanelButtonTestClick(final View anchorView) throws IOException {
        // Same flow as the serial test: accepting the message closes the device, and each read
        // value is toasted until then.
        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
            @Override
            public void MessageCallback() {
                pMessage.removeOnMessageCallback();
                theDevice.CloseAsync();
            }
        });
        pMessage.ShowMessage(cComponentsCommon.INSTANCE.getContext(), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("PulseAceptarParaFinalizarElModoPrueba"));
        theDevice.setOnSerialReceiverListener(new fpBaseDevice.OnSerialReceiverListener() {
            @Override
            public void onSerialReceived(String data) {
                if (anchorView!=null)
                {
                    anchorView.post(new Runnable() {
                        @Override
                        public void run() {
                            cComponentsCommon common=cComponentsCommon.INSTANCE;
                            Toast.makeText(common.getContext(), common.getMasterLanguageString("VALORLEIDO_")+" "+data,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        theDevice.InitAsync();
    }

    @Override
    public void CasioPanelButtonTestClick(final View anchorView) {
        // Any other model code returns at once, so this test does nothing for other scanners.
        if (!pBasics.isEquals(theDevice.getDeviceModel().getDeviceCode(), "SCN00004"))
            return;

        pPipes.setOnBarcodeReaded(new pPipes.OnBarcodeReaded() {
            @Override
            public void BarcodeReaded(final String readed) {
                // Clearing the callback first makes it one-shot, so only the first barcode after
                // TakeBarcode is shown.
                pPipes.setOnBarcodeReaded(null);
                if (anchorView!=null)
                {
                    anchorView.post(new Runnable() {
                        @Override
                        public void run() {
                            cComponentsCommon common=cComponentsCommon.INSTANCE;
                            Toast.makeText(common.getContext(), common.getMasterLanguageString("VALORLEIDO_")+" "+readed,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        pPipes.TakeBarcode();
    }
}
