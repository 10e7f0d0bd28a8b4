// Stand-in for the Sunmi printer SDK (com.sunmi.peripheral, not served here): only the members the POS calls.
package com.sunmi.peripheral.printer;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Binds the printer service. The device is not rebuilt: the service here is an in-process printer that keeps
 * what it was sent so a run can read it: {@link #PRINTED} (byte[] chunks of raw data, Bitmaps, and text lines for
 * the other commands), {@link #LCD} (what the customer display was sent) and the number of drawer openings.
 */
public class InnerPrinterManager {
    public static final List<Object> PRINTED = Collections.synchronizedList(new ArrayList<Object>());
    public static final List<Object> LCD = Collections.synchronizedList(new ArrayList<Object>());
    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();
    private static int drawerOpenings;

    private final SunmiPrinterService service = new Printer();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    public SunmiPrinterService getService() {
        return service;
    }

    public static synchronized int getDrawerOpenings() {
        return drawerOpenings;
    }

    /** All the raw bytes the printer was sent, in order. */
    public static byte[] getRawData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        synchronized (PRINTED) {
            for (Object o : PRINTED) {
                if (o instanceof byte[]) {
                    out.write((byte[]) o, 0, ((byte[]) o).length);
                }
            }
        }
        return out.toByteArray();
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null) {
            throw new InnerPrinterException("No context or callback to bind the printer service");
        }
        // The callback runs before this returns, on the caller's thread; the SDK binds the printer
        // service and calls onConnected later, once it is bound.
        callback.onConnected(service);
        return true;
    }

    public boolean unBindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (callback == null) {
            throw new InnerPrinterException("No callback to unbind");
        }
        callback.onDisconnected();
        return true;
    }

    private static final class Printer implements SunmiPrinterService {
        private static void done(InnerResultCallback callback) {
            if (callback != null) {
                callback.onRunResult(true);
            }
        }

        @Override
        public void sendRAWData(byte[] data, InnerResultCallback callback) {
            if (data != null && data.length > 0) {
                PRINTED.add(data.clone());
            }
            done(callback);
        }

        @Override
        public void setAlignment(int alignment, InnerResultCallback callback) {
            PRINTED.add("ALIGN " + alignment);
            done(callback);
        }

        @Override
        public void printBitmap(Bitmap bitmap, InnerResultCallback callback) {
            PRINTED.add(bitmap);
            done(callback);
        }

        @Override
        public void lineWrap(int lines, InnerResultCallback callback) {
            PRINTED.add("FEED " + lines);
            done(callback);
        }

        @Override
        public void printQRCode(String data, int moduleSize, int errorLevel, InnerResultCallback callback) {
            PRINTED.add("QR " + moduleSize + " " + data);
            done(callback);
        }

        @Override
        public void printBarCode(String data, int symbology, int height, int width, int textPosition, InnerResultCallback callback) {
            PRINTED.add("BARCODE " + symbology + " " + data);
            done(callback);
        }

        /** 1: the printer works normally. */
        @Override
        public int updatePrinterState() {
            // This is always 1 here; the device's service also returns other codes, such as when
            // paper is out or the cover is open.
            return 1;
        }

        @Override
        public void sendLCDCommand(int flag) {
            LCD.add(flag);
        }

        @Override
        public void sendLCDString(String text, InnerResultCallback callback) {
            LCD.add(text);
            done(callback);
        }

        @Override
        public void sendLCDBitmap(Bitmap bitmap, InnerResultCallback callback) {
            LCD.add(bitmap);
            done(callback);
        }

        @Override
        public void openDrawer(InnerResultCallback callback) {
            synchronized (InnerPrinterManager.class) {
                drawerOpenings++;
            }
            done(callback);
        }
    }
}
