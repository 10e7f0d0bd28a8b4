// Stand-in for the iMin printer service SDK (com.galvedex.printer, partly present here): only the members the POS calls.
package com.galvedex.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds the printer service. The device is not rebuilt: the service is an in-process printer that keeps what it
 * was sent in {@link #PRINTED} (byte[] raw chunks, Bitmaps, text lines for the other commands). Between
 * enterPrinterBuffer and commitPrinterBuffer a client's commands are held and reach PRINTED on the commit.
 */
public class NeoPrinterManager {
    public static final List<Object> PRINTED = Collections.synchronizedList(new ArrayList<Object>());
    private static final NeoPrinterManager INSTANCE = new NeoPrinterManager();

    private final Printer printer = new Printer();

    public static NeoPrinterManager getInstance() {
        return INSTANCE;
    }

    public void bindService(Context context, ServiceConnectionCallback callback) {
        if (context == null) {
            throw new IllegalArgumentException("No context to bind the printer service");
        }
        // The callback runs at once on the calling thread in this stub, unlike an Android service
        // binding, which connects asynchronously and calls back later.
        callback.onConnected(printer);
    }

    public void unBindService(Context context, ServiceConnectionCallback callback) {
        callback.onDisconnected();
    }

    private static final class Printer implements INeoPrinterService {
        private final Map<Integer, List<Object>> buffers = new HashMap<>();
        private final Map<Integer, Integer> qrSizes = new HashMap<>();
        private final Map<Integer, Integer> barHeights = new HashMap<>();
        private int lastId;

        @Override
        public synchronized int initPrinter(String packageName, INeoPrinterCallback callback) throws RemoteException {
            lastId++;
            if (callback != null) {
                callback.onRunResult(true);
            }
            return lastId;
        }

        /** 0: ready, with paper and its cover closed. */
        @Override
        public int getPrinterStatus(int callbackId) {
            // Fixed at 0 in this stub, unlike a real printer service, which reports the device's
            // actual paper and cover state.
            return 0;
        }

        @Override
        public synchronized void enterPrinterBuffer(int callbackId, boolean clean) {
            List<Object> buffer = buffers.get(callbackId);
            if (buffer == null || clean) {
                buffers.put(callbackId, new ArrayList<>());
            }
        }

        @Override
        public synchronized void commitPrinterBuffer(int callbackId) {
            List<Object> buffer = buffers.remove(callbackId);
            if (buffer != null) {
                PRINTED.addAll(buffer);
            }
        }

        private synchronized void out(int callbackId, Object item) {
            List<Object> buffer = buffers.get(callbackId);
            if (buffer != null) {
                buffer.add(item);
            } else {
                PRINTED.add(item);
            }
        }

        private static void done(INeoPrinterCallback callback) throws RemoteException {
            if (callback != null) {
                callback.onRunResult(true);
            }
        }

        @Override
        public void sendRAWData(int callbackId, byte[] data, INeoPrinterCallback callback) throws RemoteException {
            if (data != null && data.length > 0) {
                out(callbackId, data.clone());
            }
            done(callback);
        }

        @Override
        public void setCodeAlignment(int callbackId, int alignment) {
            out(callbackId, "ALIGN " + alignment);
        }

        @Override
        public void printBitmap(int callbackId, Bitmap bitmap, INeoPrinterCallback callback) throws RemoteException {
            out(callbackId, bitmap);
            done(callback);
        }

        @Override
        public void printAndFeedPaper(int callbackId, int distance) {
            out(callbackId, "FEED " + distance);
        }

        @Override
        public void printAndLineFeed(int callbackId) {
            out(callbackId, "LF");
        }

        @Override
        public synchronized void setQrCodeSize(int callbackId, int size) {
            qrSizes.put(callbackId, size);
        }

        @Override
        public void printQrCode(int callbackId, String data, INeoPrinterCallback callback) throws RemoteException {
            Integer size;
            synchronized (this) {
                size = qrSizes.get(callbackId);
            }
            out(callbackId, "QR " + (size == null ? 0 : size) + " " + data);
            done(callback);
        }

        @Override
        public synchronized void setBarCodeHeight(int callbackId, int height) {
            // The height is only stored in this stub; printBarCode never reads it, so it does not
            // change what reaches PRINTED.
            barHeights.put(callbackId, height);
        }

        @Override
        public void printBarCode(int callbackId, String data, int symbology, INeoPrinterCallback callback) throws RemoteException {
            out(callbackId, "BARCODE " + symbology + " " + data);
            done(callback);
        }
    }
}
