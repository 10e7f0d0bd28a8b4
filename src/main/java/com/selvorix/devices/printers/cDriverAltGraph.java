/*
 * Builds ESC/POS-style command sequences for a printer that prints images it has been sent.
 * commandDefineImage sends the GS v 0 prefix, commandDefineImage_Image passes caller-prepared
 * raster data through unchanged, and commandPrintImageDefined with a size mode prints it. The
 * driver reports no image storage and does no bitmap packing of its own. It also selects red or
 * black ink, inverted text, a left margin and 16-bit positions. Prefix and value methods are meant
 * to be joined in order, e.g. commandPrintAndFeed then commandPrintAndFeed_LineNumber.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;

import com.selvorix.base.common.pPrinterCommon;

public class cDriverAltGraph extends cDriverGeneric {

    public boolean supportsImageStorage() {
        return false;
    }

    public boolean implementsImage() {
        return true;
    }

    public boolean imageAsBitmap() {
        return false;
    }

    public boolean doubleBytesSize() {
        return true;
    }

    public boolean ownBitmapProcess() {
        return false;
    }

    public byte[] commandNewLine() {
        byte[] data = {0x0d, 0x0a};
        return data;
    }

    public byte[] commandColorBlack() {
        // ESC r n selects colour 0 (black); commandColorRed sends 1.
        byte[] data = {0x1b,'r',0};
        return data;
    }
    public byte[] commandColorRed() {
        byte[] data = {0x1b,'r',1};
        return data;
    }
    public byte[] commandReset() {
        byte[] data = {0x1b,'@'};
        return data;
    }
    public byte[] commandPrintAndFeed() {
        byte[] data = {0x1b,'d'};
        return data;
    }
    /**
     * A single count byte, so counts above 255 wrap: 256 becomes 0.
     */
    public byte[] commandPrintAndFeed_LineNumber(int lines) {
        byte[] data = {(byte)lines};
        return data;
    }
    public byte[] commandSetUnderline(pPrinterCommon.UnderlineType underline) {
        byte[] data = {0x1b,'-',0};
        switch (underline) {
            case Null:
                data[2]=0;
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
     * ESC M prefix, followed by font byte 0 for large or 1 for small.
     */
    public byte[] commandSetFont() {byte[] data = {0x1b,'M'}; return data; }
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
     * Sizes are stored as size-1 nibbles: x=2, y=2 gives 0x11.
     */
    public byte[] commandSetCharSize_Value(byte x,byte y) {
        x--;y--;
        byte[] data = {(byte) (x << 4 | y)};
        return data;
    }
    public byte[] commandSetLeftMargin() {
        byte[] data = {0x1d, 'L'};
        return data;
    }
    /**
     * Little-endian margin: 300 gives 0x2C, 0x01.
     */
    public byte[] commandSetLeftMargin_Value(int value) {
        byte[] data = {(byte)(value&0xff),(byte)((value&0xff00)>>8)};
        return data;
    }
    public byte[] commandSetPosition() {
        byte[] data = {0x1b,0x24};
        return data;
    }
    public byte[] commandSetPosition_Value(int position) {
        byte[] data = {(byte)(position&0xff),(byte)((position&0xff00)>>8)};
        return data;
    }

    /**
     * Emits nothing for any table, so the code table stays unchanged unless euroCharacter selects
     * table 19.
     */
    public byte[] commandSetTable(int table) {
        byte[] data = {};
        return data;
    }

    public byte[] commandSetTabs() {
        byte[] data = {0x1b,0x44};
        return data;
    }
    public byte[] commandSetTabs_Values(byte[] comandos) {
        byte[] data = new byte[comandos.length+1];
        System.arraycopy(comandos, 0, data, 0, comandos.length);
        data[comandos.length]=0x00;
        return data;
    }
    public byte[] commandPrintLogotipoCabecera() {
        byte[] data = {0x1c,'p',0x01,0x00};
        return data;
    }
    public byte[] commandPrintLogotipoPie() {
        byte[] data = {0x1c,'p',0x02,0x00};
        return data;
    }
    public byte[] doBitmapProcess(Bitmap bitmap,Boolean canUse2BytesSize,Boolean canDoMatrix) {
        return new byte[]{};
    }
    public byte[] commandPrintImage(Bitmap bitmap) {
        return new byte[]{};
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
    /**
     * Returns the caller's array object itself, so it must already hold the complete header and
     * raster, and later changes to it show in the output.
     */
    public byte[] commandDefineImage_Image(byte[] image) {
        return image;
    }
    public byte[] commandDefineImage() {
        // GS v 0 with mode 0; the image bytes from commandDefineImage_Image follow.
        byte[] data = {0x1d,'v',0x30,0x00};
        return data;
    }
    /**
     * Mode byte 0 to 3 for normal, double width, double height or both; an unlisted mode keeps 0.
     */
    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType mode) {
        byte[] data = {(byte)0};
        switch (mode) {
            case Normal:
                data[0]=0;
                break;
            case DoubleWidth:
                data[0]=1;
                break;
            case DoubleHeight:
                data[0]=2;
                break;
            case DoubleDouble:
                data[0]=3;
                break;
        }
        return data;
    }
    public byte[] commandPrintImageDefined() {
        byte[] data = {0x1d,'/'};
        return data;
    }
    public byte[] commandResetImageDefined() {
        byte[] data = {0x1d,'q'};
        return data;
    }
    public byte[] commandOpenCashDrawer() {
        byte[] data = {0x1b,0x70,0x00,0x3c,-16};
        return data;
    }
    public byte[] commandCutPaper() {
        // Cuts with ESC i rather than the GS V sequence.
        byte[] data = {0x1b,'i'};
        return data;
    }
    public byte[] commandAlignPaperToCut() { byte[] data = {0x1d,-8}; return data; }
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
        // GS B 1 turns on white-on-black printing; commandNoInverted sends 0.
        byte[] data = {0x1d,'B',0x01};
        return data;
    }
    public byte[] commandNoInverted() {
        byte[] data = {0x1d,'B',0x00};
        return data;
    }

    public String adjustText(String text) {
        return text;
    }
}
