/*
 * Opens the cash drawer through the built-in printer service. openDrawer starts an asynchronous
 * bind with the shared callback. When the service connects, the callback keeps the service handle
 * and asks it to open the drawer, so each successful bind opens the drawer once.
 */
package com.selvorix.devices.sunmi;

import android.os.RemoteException;

import com.selvorix.base.common.psCommon;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

public class drawerDevice {
    public SunmiPrinterService printerService;

    public InnerPrinterCallback connectionCallback = new InnerPrinterCallback() {
        @Override
        public void onConnected(SunmiPrinterService service) {
            // Kept in a public field; it is cleared again when the service disconnects.
            printerService = service;
            try {
                // Passes no result callback, and any RemoteException is swallowed, so a failed
                // open goes unreported.
                service.openDrawer(null);
            } catch (RemoteException e) {
            }
        }
        @Override
        public void onDisconnected() {
            printerService = null;
        }
    };

    public void openDrawer(){
        try {
            // Returns before the drawer opens; the open happens later in onConnected. A bind
            // failure is only printed.
            InnerPrinterManager.getInstance().bindService(psCommon.INSTANCE.getContextMain(), connectionCallback);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }
}
