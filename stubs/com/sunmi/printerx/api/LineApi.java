// Stand-in for the Sunmi printerx SDK (com.sunmi.printerx, not served here): only the members the POS calls.
package com.sunmi.printerx.api;

import android.graphics.Bitmap;

import com.sunmi.printerx.PrinterSdk;
import com.sunmi.printerx.style.BarcodeStyle;
import com.sunmi.printerx.style.BitmapStyle;
import com.sunmi.printerx.style.QrStyle;
import com.sunmi.printerx.style.TextStyle;

/** Prints line by line: text, bitmaps, QR and bar codes, kept in PrinterSdk.PRINTED. */
public class LineApi {
    /**
     * The style is ignored here; the SDK applies it.
     */
    public void printText(String text, TextStyle style) {
        PrinterSdk.PRINTED.add(text);
    }

    public void printBitmap(Bitmap bitmap, BitmapStyle style) {
        PrinterSdk.PRINTED.add(bitmap);
    }

    public void printQrCode(String data, QrStyle style) {
        PrinterSdk.PRINTED.add("QR " + (style == null ? 0 : style.getDot()) + " " + data);
    }

    public void printBarCode(String data, BarcodeStyle style) {
        PrinterSdk.PRINTED.add("BARCODE " + data);
    }
}
