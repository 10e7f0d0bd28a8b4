/*
 * Builds command sequences as ESC | followed by ASCII letters and digits, e.g. ESC | c A to
 * centre. Alignment, underline, character size, reset and cut all take this form, and
 * commandPrintImageDefined sends ESC | b L. Colour, tabs, margins, positioning, cash drawer, image
 * definition and table selection return empty arrays, so concatenated output gets nothing from
 * them. The capability flags report image support and storage, but no raster data is produced.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;

import com.selvorix.base.common.pPrinterCommon;

public class cDriverCasio extends cDriverGeneric {

    public boolean supportsImageStorage() {
        return true;
    }

    public boolean implementsImage() {
        return true;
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

    public byte[] commandNewLine() {
        byte[] data={13,10};
        return data;
    }

    public byte[] commandColorBlack() {
        byte[] data = {};
        return data;
    }
    public byte[] commandColorRed() {
        byte[] data = {};
        return data;
    }
    public byte[] commandReset() {
        // ESC | N as the reset sequence.
        byte[] data = {0x1b,'|','N'};
        return data;
    }
    public byte[] commandPrintAndFeed() {
        byte[] data = {};
        return data;
    }
    /**
     * Builds one CR LF per line in a string, then encodes it with the platform default charset;
     * zero or a negative count gives an empty array.
     */
    public byte[] commandPrintAndFeed_LineNumber(int lines) {
        String buffer="";
        for (int x=0;x<lines;x++) buffer=buffer+"\r\n";
        return buffer.getBytes();
    }
    /**
     * The third byte of ESC | 1 u C is overwritten: '!' for no underline, '1' for single, '2' for
     * double. Any other value returns an empty array.
     */
    public byte[] commandSetUnderline(pPrinterCommon.UnderlineType underline) {
        byte[] data = {0x1b,'|','1','u','C'};
        switch (underline) {
            case Null:
                data[2]='!';
                break;
            case Single:
                data[2]='1';
                break;
            case Double:
                data[2]='2';
                break;
            default:
                return new byte[]{};
        }
        return data;
    }
    public byte[] commandSetFont() {byte[] data = {}; return data; }
    /**
     * Both fonts give the same ESC | 1 C, so the font choice changes nothing; any other value
     * returns an empty array.
     */
    public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType font) {
        byte[] data = {0x1b,'|','1','C'};
        switch (font) {
            case FontLarge:
                return data;
            case FontSmall:
                return data;
        }
        return new byte[]{};
    }
    public byte[] commandSetCharSize() {
        byte[] data = {0x1b,'|'};
        return data;
    }
    /**
     * Sizes become ASCII digits: x=2, y=1 after the ESC | prefix gives ESC | 2 h C ESC | 1 v C.
     * Values of 10 or more become non-digit characters (10 gives ':').
     */
    public byte[] commandSetCharSize_Value(byte x,byte y) {
        byte[] data = {(byte)(x+'0'),'h','C',0x1b,'|',(byte)(y+'0'),'v','C'};
        return data;
    }
    public byte[] commandSetLeftMargin() {
        byte[] data = {};
        return data;
    }
    public byte[] commandSetLeftMargin_Value(int value) {
        byte[] data = {};
        return data;
    }
    public byte[] commandSetPosition() {
        byte[] data = {};
        return data;
    }
    public byte[] commandSetPosition_Value(int position) {
        byte[] data = {};
        return data;
    }

    public byte[] commandSetTabs() {
        byte[] data = {};
        return data;
    }
    public byte[] commandSetTabs_Values(byte[] comandos) {
        byte[] data = {};
        return data;
    }
    public byte[] commandPrintLogotipoCabecera() {
        byte[] data = {};
        return data;
    }
    public byte[] commandPrintLogotipoPie() {
        byte[] data = {};
        return data;
    }
    public byte[] doBitmapProcess(Bitmap bitmap,Boolean canUse2BytesSize,Boolean canDoMatrix) {
        return new byte[]{};
    }
    public byte[] commandPrintImage(Bitmap bitmap) {
        return new byte[]{};
    }
    /**
     * Letter l, c or r followed by A; any other value returns an empty array.
     */
    public byte[] commandSetHAlign(pPrinterCommon.HAlignType align) {
        byte[] data = {0x1b,'|'};
        switch (align) {
            case Left:
                return new byte[]{data[0],data[1],'l','A'};
            case Center:
                return new byte[]{data[0],data[1],'c','A'};
            case Right:
                return new byte[]{data[0],data[1],'r','A'};
        }
        return new byte[]{};
    }
    public byte[] commandDefineImage_Image(byte[] image) {
        return new byte[]{};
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
        byte[] data = {0x1b,'|','b','L'};
        return data;
    }
    public byte[] commandResetImageDefined() {
        byte[] data = {};
        return data;
    }
    public byte[] commandOpenCashDrawer() {
        byte[] data = {};
        return data;
    }
    public byte[] commandCutPaper() {
        byte[] data = {0x1b,'|','P'};
        return data;
    }
    /**
     * Sends the same ESC | P as commandCutPaper.
     */
    public byte[] commandAlignPaperToCut() {
        byte[] data = {0x1b,'|','P'};
        return data;
    }
    /**
     * Uses the ESC t form shared with the other drivers rather than an ESC | sequence.
     */
    public byte[] euroCharacter() {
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
    public byte[] commandSetTable(int table) {
        byte[] data = {};
        return data;
    }

    public String adjustText(String text) {
        return text;
    }


}
