// Stand-in for the Sunmi external printer service interface (com.sunmi.extprinterservice, not served here): only the members the POS calls.
package com.sunmi.extprinterservice;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The printer service of the Sunmi K1. The device is not rebuilt: the service here is an in-process printer that
 * keeps what it was sent in {@link Stub#PRINTED} (byte[] chunks, Bitmaps, text lines for the other commands).
 */
public interface ExtPrinterService extends IInterface {
    int sendRawData(byte[] data) throws RemoteException;

    int setAlignMode(int mode) throws RemoteException;

    int printBitmap(Bitmap bitmap, int mode) throws RemoteException;

    int lineWrap(int lines) throws RemoteException;

    int printQrCode(String data, int moduleSize, int errorLevel) throws RemoteException;

    int printBarCode(String data, int symbology, int height, int width, int textPosition) throws RemoteException;

    int getPrinterStatus() throws RemoteException;

    abstract class Stub extends android.os.Binder implements ExtPrinterService {
        public static final List<Object> PRINTED = Collections.synchronizedList(new ArrayList<Object>());

        private static final ExtPrinterService PRINTER = new Stub() {
            @Override
            public int sendRawData(byte[] data) {
                if (data != null && data.length > 0) {
                    PRINTED.add(data.clone());
                }
                return 0;
            }

            @Override
            public int setAlignMode(int mode) {
                PRINTED.add("ALIGN " + mode);
                return 0;
            }

            @Override
            public int printBitmap(Bitmap bitmap, int mode) {
                PRINTED.add(bitmap);
                return 0;
            }

            @Override
            public int lineWrap(int lines) {
                PRINTED.add("FEED " + lines);
                return 0;
            }

            @Override
            public int printQrCode(String data, int moduleSize, int errorLevel) {
                PRINTED.add("QR " + moduleSize + " " + data);
                return 0;
            }

            @Override
            public int printBarCode(String data, int symbology, int height, int width, int textPosition) {
                PRINTED.add("BARCODE " + symbology + " " + data);
                return 0;
            }

            /** 1: the printer works normally. */
            @Override
            public int getPrinterStatus() {
                // Fixed here; the real service reports the device's state.
                return 1;
            }
        };

        public static ExtPrinterService asInterface(IBinder binder) {
            if (binder instanceof ExtPrinterService) {
                return (ExtPrinterService) binder;
            }
            // Any other binder, null included, gets the in-process printer; generated AIDL gives
            // null for null and a proxy otherwise.
            return PRINTER;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
