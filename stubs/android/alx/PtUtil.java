// Stand-in for the SAM4S ECR device SDK (android.alx, not served here): only the members the POS calls.
package android.alx;

import android.graphics.Bitmap;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's printer, customer display, GPIO (cash drawer) and key board. The devices are not rebuilt: the
 * printer keeps what it was sent in {@link #PRINTED} (text lines for commands, the Bitmaps themselves), the
 * display keeps its text, the GPIO pins keep their level, and key-board events are handed to the listener by
 * {@link #dispatchScan(int, String)}.
 */
public final class PtUtil {
    public static final List<Object> PRINTED = Collections.synchronizedList(new ArrayList<Object>());
    private static final Map<Integer, Integer> GPIO = new HashMap<>();
    private static volatile ScanListener scanListener;
    private static volatile boolean initialised;
    private static volatile String displayText = "";
    private static int alignType;

    private PtUtil() {
    }

    public static void init() {
        initialised = true;
    }

    public static boolean isInitialised() {
        return initialised;
    }

    public static String getSystemInfo(String key) {
        if ("sn".equals(key)) {
            return Build.SERIAL;
        }
        return "";
    }

    public static synchronized void setGpio(int pin, int level) {
        GPIO.put(pin, level);
    }

    public static synchronized int getGpio(int pin) {
        Integer level = GPIO.get(pin);
        return level == null ? 0 : level;
    }

    public static void digitalClean() {
        displayText = "";
    }

    public static void digitalShow(short offset, int type, String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < offset; i++) {
            sb.append(' ');
        }
        displayText = sb.append(text == null ? "" : text).toString();
    }

    public static String getDisplayText() {
        return displayText;
    }

    public static void setPrinterAlignType(int type) {
        alignType = type;
        PRINTED.add("ALIGN " + type);
    }

    public static void printerPicture(Bitmap bitmap, int width, int height) {
        PRINTED.add(bitmap);
    }

    public static void printerBlankLines(int lines) {
        PRINTED.add("FEED " + lines);
    }

    public static void printQR(String data, int moduleSize) {
        PRINTED.add("QR " + moduleSize + " " + data);
    }

    public static void printerCODE128(String data) {
        PRINTED.add("CODE128 " + data);
    }

    public static void printerUPCA(String data) {
        PRINTED.add("UPCA " + data);
    }

    public static void printerUPCE(String data) {
        PRINTED.add("UPCE " + data);
    }

    public static void printerEAN13(String data) {
        PRINTED.add("EAN13 " + data);
    }

    public static void printerEAN8(String data) {
        PRINTED.add("EAN8 " + data);
    }

    public static void printerCODE39(String data) {
        PRINTED.add("CODE39 " + data);
    }

    public static void printerITF(String data) {
        PRINTED.add("ITF " + data);
    }

    public static void printerCODABAR(String data) {
        PRINTED.add("CODABAR " + data);
    }

    public static void printerCODE93(String data) {
        PRINTED.add("CODE93 " + data);
    }

    /** 0 normal; the stand-in printer has paper and a closed cover. */
    public static int quePrinterState() {
        return initialised ? 0 : 2;
    }

    public static void setScanListener(ScanListener listener) {
        scanListener = listener;
    }

    /** Hands a key-board event to the listener set, as the device does. */
    public static void dispatchScan(int type, String json) {
        ScanListener l = scanListener;
        if (l != null) {
            l.a(type, json);
        }
    }
}
