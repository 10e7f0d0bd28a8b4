package com.selvorix.devices.ingenico;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.brirara.apiservice.aidl.UDeviceService;
import com.brirara.apiservice.aidl.device.DeviceInfo;
import com.brirara.apiservice.aidl.printer.UPrinter;

/**
 * The bound APOS device service as this app uses it: registers this client once, keeps the terminal's device
 * information and hands out the printer.
 */
public class DeviceService {
    public final UDeviceService service;
    /**
     * One token for the life of this object; register() always passes this same binder to the
     * service.
     */
    public final IBinder clientToken = new Binder();
    public boolean registered = false;
    public DeviceInfo deviceInfo;

    public DeviceService(UDeviceService service) {
        this.service = service;
    }

    public boolean register() throws RemoteException {
        // Holds the service's latest answer, so a failed second register() clears an earlier
        // success.
        registered = service.register(new Bundle(), clientToken);
        return registered;
    }

    public void setDeviceManager() throws RemoteException {
        deviceInfo = service.getDeviceInfo();
    }

    public void debugLog(boolean open, boolean printToFile) throws RemoteException {
        service.debugLog(open, printToFile);
    }

    public String getVersion() throws RemoteException {
        return service.getVersion();
    }

    /**
     * Null when the service can't give its printer.
     */
    public UPrinter getPrinter() {
        try {
            // A RemoteException gives null, so every caller has to check before printing.
            return UPrinter.Stub.asInterface(service.getPrinter());
        } catch (RemoteException e) {
            return null;
        }
    }
}
