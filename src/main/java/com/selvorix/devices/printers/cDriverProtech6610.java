/*
 * Builds the byte sequences that cDriverGeneric's command methods send to a Protech 6610 printer.
 * Most settings are split in two: a no-argument method returns a fixed two-byte prefix, and a
 * matching _Value, _Font, _Mode or _LineNumber method returns only the parameter bytes. Callers
 * must therefore send the prefix first and the parameter bytes directly after it.
 * commandSetHAlign, commandSetUnderline, the colour and inversion commands and euroCharacter
 * return complete sequences instead. No state is kept between calls.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;

import com.selvorix.base.common.pPrinterCommon;

public class cDriverProtech6610 extends cDriverGeneric {

    public byte[] commandOpenCashDrawer() {
        return new byte[] {0x1b, 0x70, 0x00, 0x3c, -16} ;

    }

    public byte[] commandCutPaper() {
        return new byte[]{0x1b, 0x69};
    }
    public byte[] commandAlignPaperToCut() {
        return new byte[] {0x1d, (byte) 0xf8};
    }

    public byte[] commandSetFont() {
        return new byte[]{0x1b, 0x4d};
    }
    /**
     * Yields a single parameter byte with no prefix: FontSmall maps to 1 and every other font maps
     * to 0. A null font throws NullPointerException at the enum switch.
     */
    public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType font) {
        int iFont = 0;
        switch (font) {
            case FontSmall:
                iFont=1;
                break;
            default:
                iFont=0;
                break;
        }
        return new byte[] {(byte) iFont};
    }
    /**
     * Unlike the font and size parameters, the result already contains its two-byte prefix. Left
     * gives {0x1b,0x61,0}, Center ends in 1 and Right ends in 2.
     */
    public byte[] commandSetHAlign(pPrinterCommon.HAlignType align) {
        byte[] command = {0x1b, 0x61};

        int iAlign = 0;

        switch (align) {
            case Left:
                iAlign = 0;
                break;
            case Center:
                iAlign = 1;
                break;
            case Right:
                iAlign = 2;
                break;
            default:
                iAlign = 0;
                break;
        }

        return new byte[] { command[0], command [1], (byte) iAlign};
    }

    public byte[] commandSetCharSize() {
        return new byte[]{0x1d, 0x21};
    }

    /**
     * Puts sizeX-1 in the high nibble and sizeY-1 in the low nibble. Because & binds tighter than
     * |, the 0xff mask applies only to sizeY-1. For sizeX=2 and sizeY=3 the result is (1<<4)|2 =
     * 0x12, and 1,1 gives 0x00. A sizeY of 0 makes the low part -1 & 0xff = 0xFF, which turns the
     * whole byte into 0xFF.
     */
    public byte[] commandSetCharSize_Value(byte sizeX, byte sizeY) {
        return new byte[] {(byte)(((sizeX -1) << 4 ) | (sizeY - 1) & 0xff)};
    }

    public byte[] commandSetLeftMargin() {
        return new byte[]{0x1d, 0x4c};
    }

    /**
     * Writes the value as two bytes, low byte first, and drops any bits above 16: a margin of 300
     * (0x012C) becomes {0x2C,0x01}, and 65536 becomes {0,0}.
     */
    public byte[] commandSetLeftMargin_Value(int margin) {
        return new byte[] {(byte)(margin & 0xFF), (byte)((margin & 0xFF00) >> 8)};
    }

    public byte[] commandSetPosition() {
        return new byte[] {0x1b, 0x24};
    }

    /**
     * Uses the same low-byte-first encoding as the left margin, so position 300 becomes
     * {0x2C,0x01}.
     */
    public byte[] commandSetPosition_Value(int position) {
        return new byte[] {(byte)(position & 0xFF), (byte)((position & 0xFF00) >> 8)};
    }

    public byte[] commandSetTable(int table) {
        return new byte[] {0x1b, 0x74, 19};
    }

    public byte[] commandPrintLogotipoCabecera() {
        return new byte[] { 0x1c, 0x70, 0x01, 0x00};
    }

    public byte[] commandPrintLogotipoPie() {
        return new byte[] { 0x1c, 0x70, 0x02, 0x00};
    }

    public byte[] commandDefineImage() {
        return new byte[]{0x1d, 0x2a};
    }

    public byte[] commandDefineImage_Image(byte[] image) { return image; }

    public byte[] commandResetImageDefined() { return new byte[] {0x1d, 0x71}; }


    public byte[] commandPrintImageDefined() { return new byte[]{0x1d, 0x2f}; }

    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType Mode) {
        // Starts at 0 so that any mode not listed here keeps the value 0. DoubleWidth gives 1,
        // DoubleHeight gives 2 and DoubleDouble gives 3.
        byte[] cmd = new byte[]{0};
        switch (Mode) {
            case DoubleWidth:
                cmd = new byte[]{1};
                break;
            case DoubleHeight:
                cmd = new byte[]{2};
                break;
            case DoubleDouble:
                cmd = new byte[]{3};
                break;
        }
        return cmd;
    }

    public byte[] commandPrintAndFeed() {
        return new byte[]{0x1b, 0x64};
    }
    public byte[] commandPrintAndFeed_LineNumber(int numlines) {
        // The cast keeps only the low 8 bits of the line count, so 256 lines send 0 and 300 lines
        // send 44.
        return new byte[] {(byte)numlines};
    }
    public byte[] commandPrintImage(Bitmap bitmap) {
        return new byte[0];
    }

    public byte[] commandNewLine() {
        return new byte[] {0x0d,0x0a};
    }
    public byte[] commandSetUnderline(pPrinterCommon.UnderlineType underline) {
        byte[] params = {0x1b, 0x2d};

        int iUnderline = 0;

        switch (underline) {
            case Null:
                iUnderline = 0;
                break;
            case Single:
                iUnderline = 1;
                break;
            case Double:
                iUnderline = 2;
                break;
            default:
                iUnderline = 0;
                break;
        }

        return new byte[] { params[0], params[1], (byte) iUnderline};
    }
    public byte[] commandInverted() {
        return new byte[]{29, 66, 1};
    }
    public byte[] commandNoInverted() {
        return new byte[]{29, 66, 0};
    }
    public byte[] commandColorRed() {
        return new byte[]{0x1b, 0x72, 0x01};
    }
    public byte[] commandColorBlack() {
        return new byte[]{0x1b, 0x72, 0x00};
    }
    public byte[] commandSetTabs() {
        return new byte[] {0x1b, 0x44};
    }
    public byte[] commandSetTabs_Values(byte [] tabValues) {
        // Allocates one extra slot because the copied tab values must be followed by a terminating
        // zero. An empty array yields just {0}, and {8,16} yields {8,16,0}.
        byte[] response = new byte[tabValues.length + 1];
        System.arraycopy(tabValues, 0, response,0, tabValues.length);
        response[response.length - 1] = 0x00; // envio un 0 al final.
        return response;
    }
    public byte[] commandReset() {
        return new byte[]{0x1b, 0x40};
    }

    public byte[] commandBeep() {
        return new byte[] {};
    }

    public boolean ownBitmapProcess() { return false; }
    public byte[] doBitmapProcess(Bitmap bitmap, Boolean printEncabezado, Boolean printPie) { return new byte[0]; }

    public boolean implementsImage() { return false; }
    public boolean imageAsBitmap() { return false; }
    public boolean supportsImageStorage() { return true; }
    public boolean doubleBytesSize() { return false; }

    /**
     * Begins with the same two bytes as commandSetTable, but the third byte is 7 instead of 19,
     * and the single byte 0x80 follows.
     */
    public byte[] euroCharacter() {
        return new byte[] {0x1b, 0x74, 0x07, (byte)0x80};
    }
    public byte[] yenCharacter() {
        return new byte[0];
    }

    public String adjustText(String txt) { return txt; }
}
