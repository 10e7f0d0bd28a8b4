package com.selvorix.devices.imin;

import android.os.RemoteException;

import com.selvorix.base.common.psCommon;
import com.galvedex.printer.INeoPrinterCallback;
import com.galvedex.printer.INeoPrinterService;
import com.galvedex.printer.NeoPrinterManager;
import com.galvedex.printer.ServiceConnectionCallback;

/**
 * The iMin cash drawer hangs on the printer: it is opened with the drawer pulse command sent through the printer
 * service, which is bound for the one command and released again.
 */
public class drawerDevice {
    /** ESC p 0: pulse on drawer pin 2, 50 ms on, 500 ms off. */
    public static final byte[] OPEN_DRAWER = {0x1B, 0x70, 0x00, 0x19, (byte) 0xFA};

    public INeoPrinterService printerService;

    public final ServiceConnectionCallback connectionCallback = new ServiceConnectionCallback() {
        @Override
        public void onConnected(INeoPrinterService service) {
            printerService = service;
            try {
                // Each connection opens the drawer once: the printer is initialised, the pulse is
                // sent, then the service is unbound.
                int callbackId = service.initPrinter(psCommon.INSTANCE.getContextMain().getPackageName(), null);
                service.sendRAWData(callbackId, OPEN_DRAWER, (INeoPrinterCallback) null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The service is unbound even after a RemoteException, so it stays bound only for this
            // one command.
            NeoPrinterManager.getInstance().unBindService(psCommon.INSTANCE.getContextMain(), this);
        }

        @Override
        public void onDisconnected() {
            printerService = null;
        }
    };

    public void openDrawer() {
        try {
            // Binding is asynchronous: the drawer opens later in onConnected, after openDrawer has
            // returned.
            NeoPrinterManager.getInstance().bindService(psCommon.INSTANCE.getContextMain(), connectionCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
