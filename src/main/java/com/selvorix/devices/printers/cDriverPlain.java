/*
 * Supplies cDriverGeneric's printer command set for output with no control codes, so a caller that
 * joins these results gets text with no printer commands mixed in. Nearly every command method
 * returns an empty array. commandNewLine emits a CR LF pair, commandDefineImage_Image hands its
 * image data back unchanged, and commandSetTabs_Values returns a zero-filled array as long as its
 * input. The capability queries report no own bitmap processing and no image support, but they do
 * report image storage support, and adjustText returns its text untouched.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;

import com.selvorix.base.common.pPrinterCommon;

public class cDriverPlain extends cDriverGeneric {

    /**
     * Static and public, so one value is shared by every instance and any caller can change it; it
     * starts as false.
     */
    public static boolean plainModeEnabled=false;

    /**
     * These static starting values, a large font and a size of 1 on both axes, are shared by all
     * instances rather than kept per driver.
     */
    protected static pPrinterCommon.CustomPrinterFontType _LASTFONTTYPE=pPrinterCommon.CustomPrinterFontType.FontLarge;
    protected static byte _LAST_X_SIZE = 1;
    protected static byte _LAST_Y_SIZE = 1;

    public byte[] commandOpenCashDrawer() {
        return new byte[0];
    }
    public byte[] commandCutPaper() {
        return new byte[0];
    }
    public byte[] commandAlignPaperToCut() {
        return new byte[0];
    }
    public byte[] commandSetFont() {
        return new byte[0];
    }
    public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType font) { return new byte[0]; }
    public byte[] commandSetCharSize() {
        return new byte[0];
    }
    public byte[] commandSetCharSize_Value(byte sizeX, byte sizeY) {
        return new byte[0];
    }
    public byte[] commandSetHAlign(pPrinterCommon.HAlignType align) {
        return new byte[0];
    }
    public byte[] commandSetLeftMargin() {
        return new byte[0];
    }
    public byte[] commandSetLeftMargin_Value(int margin) {
        return new byte[0];
    }
    public byte[] commandSetPosition() {
        return new byte[0];
    }
    public byte[] commandSetPosition_Value(int position) { return new byte[0]; }
    public byte[] commandNewLine() {
        // The bytes 0x0d 0x0a are the ASCII carriage return and line feed, so line breaks still
        // come out even though formatting commands produce nothing.
        return new byte[] {0x0d,0x0a};
    }
    public byte[] commandPrintAndFeed() {
        return new byte[0];
    }
    public byte[] commandPrintAndFeed_LineNumber(int numlines) {
        return new byte[0];
    }
    public byte[] commandSetUnderline(pPrinterCommon.UnderlineType underline) {
        return new byte[0];
    }
    public byte[] commandInverted() {
        return new byte[0];
    }
    public byte[] commandNoInverted() {
        return new byte[0];
    }
    public byte[] commandColorRed() {
        return new byte[0];
    }
    public byte[] commandColorBlack() {
        return new byte[0];
    }
    public byte[] commandSetTabs() {
        return new byte[0];
    }
    /**
     * Returns zeros, one per tab value, so the output length matches the input: three tab stops
     * give {0,0,0}. A null array throws NullPointerException when its length is read.
     */
    public byte[] commandSetTabs_Values(byte [] tabValues) { return new byte[tabValues.length];}
    public byte[] commandQrCode(byte[] qr) { return new byte[0]; }
    public byte[] commandSetTable(int table) {
        return new byte[0];
    }
    public byte[] commandPrintImage(Bitmap bitmap) {
        return new byte[0];
    }

    public byte[] commandDefineImage() { return new byte[0]; }
    /**
     * Returns the same array reference it receives, so image bytes pass through with no framing
     * added.
     */
    public byte[] commandDefineImage_Image(byte[] imagedata) { return imagedata; }
    public byte[] commandPrintImageDefined() { return new byte[0]; }
    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType Mode) { return new byte[0];}
    public byte[] commandResetImageDefined() { return new byte[0]; }
    public byte[] commandReset() {
        return new byte[0];
    }
    public byte[] commandBeep() {
        return new byte[0];
    }
    public byte[] commandPrintLogotipoCabecera() { return new byte[0];}
    public byte[] commandPrintLogotipoPie() { return new byte[0];}

    public byte[] euroCharacter() { return new byte[0];}
    public byte[] yenCharacter() { return new byte[0];}

    public boolean ownBitmapProcess() { return false; }
    public byte[] doBitmapProcess(Bitmap bitmap, Boolean printEncabezado, Boolean printPie) { return new byte[0]; }

    public boolean implementsImage() { return false; }
    public boolean imageAsBitmap() { return false; }
    /**
     * Reports true while implementsImage and imageAsBitmap report false, the same three answers
     * the Protech driver gives.
     */
    public boolean supportsImageStorage() { return true; }

    public boolean doubleBytesSize() { return false; }

    public String adjustText(String txt) { return txt; }
}
