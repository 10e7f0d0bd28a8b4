// Stand-in for the Ingenico APOS device service interface (com.brirara.apiservice, partly present here): only the members the POS calls.
package com.brirara.apiservice.aidl;

import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.brirara.apiservice.aidl.device.DeviceInfo;
import com.brirara.apiservice.aidl.printer.UPrinter;

/**
 * The terminal's device service: registration, logging switch, version, device info and the printer. The device
 * is not rebuilt: the service here is in-process and hands out the in-process printer of UPrinter.
 */
public interface UDeviceService extends IInterface {
    boolean register(Bundle param, IBinder clientToken) throws RemoteException;

    void unregister(IBinder clientToken) throws RemoteException;

    void debugLog(boolean open, boolean printToFile) throws RemoteException;

    String getVersion() throws RemoteException;

    DeviceInfo getDeviceInfo() throws RemoteException;

    IBinder getPrinter() throws RemoteException;

    abstract class Stub extends Binder implements UDeviceService {
        private static final UDeviceService SERVICE = new Service();

        /**
         * Any binder that is not this interface, null included, gives the in-process service here;
         * AIDL-generated code returns null for null and a proxy otherwise.
         */
        public static UDeviceService asInterface(IBinder binder) {
            if (binder instanceof UDeviceService) {
                return (UDeviceService) binder;
            }
            return SERVICE;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    final class Service extends Stub {
        private IBinder client;
        private boolean debug;

        @Override
        public synchronized boolean register(Bundle param, IBinder clientToken) {
            client = clientToken;
            return true;
        }

        @Override
        public synchronized void unregister(IBinder clientToken) {
            if (client == clientToken) {
                client = null;
            }
        }

        @Override
        public synchronized void debugLog(boolean open, boolean printToFile) {
            debug = open;
        }

        @Override
        public String getVersion() {
            return "stand-in 1.0";
        }

        @Override
        public DeviceInfo getDeviceInfo() {
            DeviceInfo info = new DeviceInfo();
            info.setSerialNo(Build.SERIAL);
            info.setModel(Build.MODEL);
            info.setManufacture(Build.MANUFACTURER);
            return info;
        }

        @Override
        public IBinder getPrinter() {
            return UPrinter.Stub.asInterface(null).asBinder();
        }
    }
}
