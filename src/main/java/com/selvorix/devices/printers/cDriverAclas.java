/*
 * Builds ESC/POS-like command sequences for a printer without raster image output. implementsImage
 * is false, and the image-definition, print-image and bitmap methods all return empty arrays.
 * Logos come from stored slots 1 and 2 through FS p. Paired methods such as commandSetPosition and
 * commandSetPosition_Value split one command into its prefix and its argument bytes, so the prefix
 * must go out just before the value. Features this model lacks (colour, beep, inverse, margins)
 * return empty arrays and add nothing to the output.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;

import com.selvorix.base.common.pPrinterCommon;

public class cDriverAclas extends cDriverGeneric {


    public boolean implementsImage() {
        return false;
    }

    public boolean imageAsBitmap() {
        return false;
    }

    public boolean doubleBytesSize() {
        return false;
    }

    public boolean ownBitmapProcess() {
        return false;
    }

    /**
     * Reports stored images as supported, in line with the logo commands that print slots held in
     * the printer.
     */
    public boolean supportsImageStorage() {
        return true;
    }

    public byte[] commandNewLine() {
        byte[] data = {0x0d, 0x0a};
        return data;
    }

    public String adjustText(String text) {
        return text;
    }

    public byte[] commandColorBlack() {
        byte[] data = {};
        return data;
    }
    public byte[] commandColorRed() {
        byte[]  data = {};
        return data;
    }
    public byte[] commandReset() {
        byte[] data = {0x1b,'@'};
        return data;
    }
    public byte[] commandPrintAndFeed() {
        byte[] data = {};
        return data;
    }
    /**
     * Feeds by repeating CR LF rather than sending a feed command. Each requested line becomes 7
     * pairs, so 2 lines give 14 pairs and 28 bytes. Zero returns an empty array, and a negative
     * count makes the allocation throw.
     */
    public byte[] commandPrintAndFeed_LineNumber(int lines) {
        lines*=7;
        if (lines==0) return new byte[]{};
        byte[] data = new byte[(lines*2)];
        int pos = 0;
        for (int x=0;x<lines;x++) {
            pos=x*2;
            data[pos]=0x0d;
            data[pos + 1] = 0x0a;
        }
        return data;
    }
    /**
     * ESC - n, where n is 0, 1 or 2; any enum value not listed keeps 0.
     */
    public byte[] commandSetUnderline(pPrinterCommon.UnderlineType underline) {
        byte[] data = {0x1b,'-',0};
        switch (underline) {
            case Null:
                data[2]=0x00;
                break;
            case Single:
                data[2]=0x01;
                break;
            case Double:
                data[2]=0x02;
                break;
        }
        return data;
    }
    /**
     * ESC ! prefix; commandSetFont_Font supplies its argument byte, 0 for the large font and 1 for
     * the small one.
     */
    public byte[] commandSetFont() {byte[] data = {0x1b,'!'}; return data; }
    public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType font) {
        byte[] data = {0x00};
        switch (font) {
            case FontLarge:
                data[0]=0x00;
                break;
            case FontSmall:
                data[0]=0x01;
                break;
        }
        return data;
    }
    public byte[] commandSetCharSize() {
        byte[] data = {0x1d, 0x21};
        return data;
    }
    /**
     * Sizes are 1-based and stored as size-1 in the high and low nibble, so x=2, y=1 gives 0x10.
     * Values outside 1..16 spill into the other nibble or are lost in the byte cast.
     */
    public byte[] commandSetCharSize_Value(byte x,byte y) {
        x--;y--;
        byte[] data = {(byte) (x << 4 | y)};
        return data;
    }

    public byte[] commandSetPosition() {
        byte[] data = {0x1b,0x24};
        return data;
    }
    /**
     * Little-endian 16-bit value: 300 gives 0x2C, 0x01, and bits above 16 are dropped.
     */
    public byte[] commandSetPosition_Value(int position) {
        byte[] data = {(byte)(position&0xff),(byte)((position&0xff00)>>8)};
        return data;
    }

    public byte[] commandSetTabs() {
        byte[] data = {0x1b,0x44};
        return data;
    }
    /**
     * Copies the tab stops and appends 0, the terminator the ESC D list requires.
     */
    public byte[] commandSetTabs_Values(byte[] comandos) {
        byte[] data = new byte[comandos.length+1];
        System.arraycopy(comandos, 0, data, 0, comandos.length);
        data[comandos.length]=0x00;
        return data;
    }
    /**
     * FS p with logo 1 for the header; the footer variant below uses logo 2.
     */
    public byte[] commandPrintLogotipoCabecera() {
        byte[] data = {0x1c,'p',0x01,0x00};
        return data;
    }
    public byte[] commandPrintLogotipoPie() {
        byte[] data = {0x1c,'p',0x02,0x00};
        return data;
    }
    public byte[] commandPrintImage(Bitmap bitmap) {
        byte[] data = {};
        return data;
    }
    public byte[] commandSetHAlign(pPrinterCommon.HAlignType align) {
        byte[] data = {0x1b,'a',0x00};
        switch (align) {
            case Left:
                data[2]=0x00;
                break;
            case Center:
                data[2]=0x01;
                break;
            case Right:
                data[2]=0x02;
                break;
        }
        return data;
    }
    public byte[] commandDefineImage_Image(byte[] image) {
        byte[] data = {};
        return data;
    }
    public byte[] commandDefineImage() {
        byte[] data = {};
        return data;
    }
    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType mode) {
        byte[] data = {};
        return data;
    }
    public byte[] commandPrintImageDefined() {
        byte[] data = {};
        return data;
    }
    public byte[] commandResetImageDefined() {
        byte[] data = {0x1d,0x71};
        return data;
    }
    public byte[] commandOpenCashDrawer() {
        // ESC p on pin 0 with timing bytes 0x3C and 0xF0; -16 is how 0xF0 is written as a signed
        // Java byte.
        byte[] data = {0x1b,0x70,0x00,0x3c,-16};
        return data;
    }
    /**
     * Ignores the table argument and always selects code table 19.
     */
    public byte[] commandSetTable(int table) {
        byte[] data = {0x1b,'t',19};
        return data;
    }
    public byte[] commandCutPaper() {
        byte[] data = {0x1d,'V',0x00};
        return data;
    }
    public byte[] commandAlignPaperToCut() {
        // -8 is the unsigned byte 0xF8.
        byte[] data = {0x1d,-8};
        return data;
    }
    public byte[] commandSetLeftMargin() {
        byte[] data = {};
        return data;
    }
    public byte[] commandSetLeftMargin_Value(int margin) {
        byte[] data = {};
        return data;
    }
    public byte[] euroCharacter() {
        // Switches to table 19 before sending byte 213, so table 19 stays selected for the text
        // that follows.
        byte[] data={0x1b,'t',19,(byte)213 };
        return data;
    }
    public byte[] yenCharacter() {
        byte[] data = {};
        return data;
    }
    public byte[] commandBeep() {
        byte[] data = {};
        return data;
    }


    public byte[] commandInverted() {
        byte[] data = {};
        return data;
    }
    public byte[] commandNoInverted() {
        byte[] data = {};
        return data;
    }
    public byte[] doBitmapProcess(Bitmap bitmap,Boolean canUse2BytesSize,Boolean canDoMatrix) {
        return new byte[]{};
    }



}
