/*
 * Opens the cash drawer through the PrinterX SDK. It asks the SDK for the printer, and when the
 * listener receives the default printer it calls that printer's cash-drawer API. Everything after
 * getPrinter happens asynchronously in the listener.
 */
package com.selvorix.devices.sunmi;

import android.os.RemoteException;

import com.selvorix.base.common.psCommon;
import com.sunmi.printerx.PrinterSdk;
import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.api.PrintResult;

import java.util.List;

public class drawerXDevice {
    public void openDrawer() {
        try {
            PrinterSdk.getInstance().getPrinter(psCommon.INSTANCE.getContextMain(), new PrinterSdk.PrinterListen() {
                @Override
                public void onDefPrinter(PrinterSdk.Printer printer) {
                    try {
                        // The result code and message are ignored, so the caller never learns
                        // whether the drawer opened.
                        printer.cashDrawerApi().open(new PrintResult(){

                            @Override
                            public void onResult(int resultCode, String message) throws RemoteException {

                            }
                        });
                    } catch (SdkException e) {
                        // Unlike the outer handler, which only prints, an SdkException here is
                        // rethrown unchecked from inside the listener.
                        throw new RuntimeException(e);
                    }
                }

                // The list of printers is not used; only the default printer matters here.
                @Override
                public void onPrinters(List<PrinterSdk.Printer> list) {

                }
            });
        } catch (SdkException e) {
            e.printStackTrace();
        }
    }
}
