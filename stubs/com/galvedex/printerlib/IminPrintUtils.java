// Stand-in for the iMin printer SDK v1 (com.galvedex.printerlib, partly present here, not served): only the members the POS calls.
package com.galvedex.printerlib;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The built-in printer of an iMin terminal. The printer is not rebuilt: what it is sent is kept in PRINTED (raw
 * bytes as byte[], bitmaps, QR texts as "QR:" + text, feeds as "FEED:" + lines) so a run can read it. Status codes:
 * 0 ready, -1 not initialised, 3 cover open, 7 out of paper (set with setStatus for a run).
 */
public class IminPrintUtils {
    public static final List<Object> PRINTED = Collections.synchronizedList(new ArrayList<Object>());

    public enum PrintConnectType {
        USB(0), SPI(1), BLUETOOTH(2);
        private final int value;

        PrintConnectType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static IminPrintUtils instance;
    private static int status = 0;
    private PrintConnectType connectType;
    private int qrCodeSize = 4;

    public static synchronized IminPrintUtils getInstance(Context context) {
        if (instance == null) instance = new IminPrintUtils();
        return instance;
    }

    public static void setStatus(int newStatus) {
        status = newStatus;
    }

    public void initPrinter(PrintConnectType type) {
        connectType = type;
    }

    public int getPrinterStatus(PrintConnectType type) {
        if (connectType == null || connectType != type) return -1;
        return status;
    }

    public void sendRAWData(byte[] data) {
        if (connectType == null || data == null) return;
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        copy.write(data, 0, data.length);
        PRINTED.add(copy.toByteArray());
    }

    public void printSingleBitmap(Bitmap bitmap) {
        if (connectType == null || bitmap == null) return;
        PRINTED.add(bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false));
    }

    public void setQrCodeSize(int size) {
        qrCodeSize = size;
    }

    public void printQrCode(String data) {
        if (connectType == null) return;
        PRINTED.add("QR:" + qrCodeSize + ":" + data);
    }

    public void printAndFeedPaper(int lines) {
        if (connectType == null) return;
        PRINTED.add("FEED:" + lines);
    }
}
