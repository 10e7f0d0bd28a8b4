// Stand-in for the Sunmi printerx SDK (com.sunmi.printerx, not served here): only the members the POS calls.
package com.sunmi.printerx.api;

import android.graphics.Bitmap;

import com.sunmi.printerx.PrinterSdk;
import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.enums.Command;

/** The customer display wired to the printer; what it is sent is kept in PrinterSdk.LCD. */
public class LcdApi {
    public void config(Command command) throws SdkException {
        PrinterSdk.LCD.add(command);
    }

    public void showDigital(String text) throws SdkException {
        PrinterSdk.LCD.add(text);
    }

    public void showBitmap(Bitmap bitmap) throws SdkException {
        PrinterSdk.LCD.add(bitmap);
    }
}
