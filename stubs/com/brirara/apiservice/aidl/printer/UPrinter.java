// Stand-in for the Ingenico APOS device service interface (com.brirara.apiservice, partly present here): only the members the POS calls.
package com.brirara.apiservice.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The terminal's printer: items are queued, and startPrint prints the queue. The device is not rebuilt: the
 * printer here is in-process and keeps what it printed in {@link Stub#PRINTED} (PNG images as byte[], text lines
 * for the other items).
 */
public interface UPrinter extends IInterface {
    void addImage(int alignment, byte[] imageData) throws RemoteException;

    void feedLine(int lines) throws RemoteException;

    void addQrCode(int alignment, int size, int errorLevel, String data) throws RemoteException;

    void cutPaper() throws RemoteException;

    void startPrint(OnPrintListener listener) throws RemoteException;

    abstract class Stub extends Binder implements UPrinter {
        public static final List<Object> PRINTED = Collections.synchronizedList(new ArrayList<Object>());
        private static final UPrinter PRINTER = new Printer();

        /**
         * Null or any other binder gives the in-process printer here; AIDL-generated code returns
         * null for null and a proxy for a remote binder.
         */
        public static UPrinter asInterface(IBinder binder) {
            if (binder instanceof UPrinter) {
                return (UPrinter) binder;
            }
            return PRINTER;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    final class Printer extends Stub {
        private final List<Object> queue = new ArrayList<>();

        @Override
        public synchronized void addImage(int alignment, byte[] imageData) {
            queue.add(imageData == null ? new byte[0] : imageData.clone());
        }

        @Override
        public synchronized void feedLine(int lines) {
            queue.add("FEED " + lines);
        }

        @Override
        public synchronized void addQrCode(int alignment, int size, int errorLevel, String data) {
            queue.add("QR " + size + " " + data);
        }

        @Override
        public synchronized void cutPaper() {
            queue.add("CUT");
        }

        @Override
        public void startPrint(OnPrintListener listener) throws RemoteException {
            synchronized (this) {
                PRINTED.addAll(queue);
                queue.clear();
            }
            if (listener != null) {
                listener.onFinish();
            }
        }
    }
}
