/*
 * Produces byte sequences for a printer on top of cDriverGeneric, one small array per command.
 * Commands that take a parameter are split in two: a prefix method such as commandSetLeftMargin,
 * and a _Value or _Font method that returns only the parameter bytes. Unlike cDriverEscP2, it
 * keeps no state between calls, so character size and font are encoded independently behind the
 * same prefix. Image printing, cash drawer, colour, beep, inversion, cut, currency symbols and
 * logos return empty arrays, and supportsImageStorage reports false.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;

import com.selvorix.base.common.pPrinterCommon;
import com.selvorix.base.common.psCommon;

public class cDriverCitaqLegacy extends cDriverGeneric
{

    public boolean ownBitmapProcess() { return false; }
    public boolean implementsImage() { return true; }
    public boolean imageAsBitmap() { return false; }
    public boolean supportsImageStorage() { return false; }
    public byte[] doBitmapProcess(Bitmap bitmap, Boolean adaptToPaper, Boolean setCenter) { return new byte[0]; }
    public byte[] commandPrintImage(Bitmap bitmap) { return new byte[0]; }
    public byte[] commandDefineImage() { return new byte[]{}; }
    public byte[] commandPrintImageDefined() { return new byte[0]; }

    public byte[] commandReset ()
    {
        return new byte[]{27,64};
    }

    public byte[] commandCutPaper ()
    {
        psCommon.INSTANCE.isExtendedLog();
        return new byte[]{};
    }

    public byte[] euroCharacter ()
    {
        return new byte[]{};
    }

    public byte[] yenCharacter ()
    {
        return new byte[]{};
    }

    public byte[] commandOpenCashDrawer ()
    {
        // No soportado por ahora
        return new byte[]{};
    }

    public byte[] commandColorRed ()
    {
        // No soportado por el momento
        return new byte[]{};
    }

    public byte[] commandColorBlack ()
    {
        // No soportado por el momento
        return new byte[]{};
    }

    public byte[] commandBeep ()
    {
        // No soportado por el momento
        return new byte[]{};
    }

    /**
     * Single maps to 1, Double to 2 and every other type to 0, sent after the two prefix bytes. A
     * null type throws NullPointerException from the switch.
     */
    public byte[] commandSetUnderline(pPrinterCommon.UnderlineType underlineType)
    {
        byte mode=0;
        switch (underlineType)
        {
            case Single: mode = 1; break;
            case Double: mode = 2; break;
            default: mode = 0; break;
        }
        return new byte[]{27,45,mode};
    }

    public byte[] commandSetCharSize ()
    {
        return new byte[]{29,33};
    }

    /**
     * Packs X-1 into the high nibble and Y-1 into the low nibble, so X and Y each range 1 to 16.
     * For example, X=2 and Y=3 give 0x10|0x02 = 18. The compound |= narrows to byte, so X=16
     * yields 0xF0, stored as -16.
     */
    public byte[] commandSetCharSize_Value (byte X,byte Y)
    {
        byte size=0;

        size|=(X-1)<<4;
        size|=(Y-1);
        return new byte[]{size};
    }

    public byte[] commandSetFont ()
    {
        return new byte[]{29,33}; // Se utiliza el mismo para todo...
    }

    /**
     * FontLarge returns 34, the same byte commandSetCharSize_Value(3,3) produces ((2<<4)|2),
     * because commandSetFont and commandSetCharSize return the same prefix. Every other font
     * returns 0.
     */
    public byte[] commandSetFont_Font (pPrinterCommon.CustomPrinterFontType fontype)
    {
        byte font=0;

        switch (fontype)
        {
            case FontLarge: font=34; break;
            default: font=0; break;
        }
        return new byte[]{font};
    }

    public byte[] commandInverted ()
    {
        // No se soporta por el momento
        return new byte[]{};
    }

    public byte[] commandNoInverted ()
    {
        // No se soporta por el momento
        return new byte[]{};
    }

    public byte[] commandPrintAndFeed ()
    {
        return new byte[]{27,100};
    }

    /**
     * The cast keeps only the low 8 bits, so 300 lines are sent as 44.
     */
    public byte[] commandPrintAndFeed_LineNumber (int lineNumber)
    {
        return new byte[] {(byte)lineNumber};
    }

    public byte[] commandNewLine()
    {
        return new byte[] {0x0d,0x0a};
    }

    /**
     * 248 is outside Java's signed byte range, so the cast stores it as -8, which still goes out
     * as the raw byte 0xF8.
     */
    public byte[] commandAlignPaperToCut ()
    {
        psCommon.INSTANCE.isExtendedLog();
        return new byte[]{(byte)29,(byte)248};
    }

    /**
     * Left, and any value not listed, leaves align at 0.
     */
    public byte[] commandSetHAlign (pPrinterCommon.HAlignType alignType)
    {
        byte align = 0;
        switch (alignType)
        {
            case Center: align = 1; break;
            case Right: align = 2; break;
        }
        return new byte[]{0x1b, 0x61, align};
    }

    public byte[] commandSetLeftMargin ()
    {
        return new byte[]{0x1d, 0x4c};
    }

    /**
     * Splits margin into a low byte and then a high byte: 300 (0x012C) gives 0x2C, 0x01. Bits
     * above 16 are dropped.
     */
    public byte[] commandSetLeftMargin_Value (int margin)
    {
        byte lowleft = (byte)(margin & 0xff);
        byte highleft = (byte)((margin & 0xff00) >> 8);
        return new byte[]{lowleft, highleft};
    }

    public byte[] commandSetPosition ()
    {
        return new byte[]{0x1b, 0x24};
    }

    public byte[] commandSetPosition_Value(int margin)
    {
        byte lowleft = (byte)(margin & 0xff);
        byte highleft = (byte)((margin & 0xff00) >> 8);
        return new byte[]{lowleft, highleft};
    }

    public byte[] commandSetTable (int table)
    {
        return new byte[] {};
    }

    public boolean doubleBytesSize() { return true; }
    public byte[] commandResetImageDefined() {
        return new byte[]{0x1d, 0x71};
    }
    public byte[] commandDefineImage_Image(byte[] imageData) {
        return imageData;
    }

    public byte[] commandSetTabs() {
        return new byte[]{0x1b, 0x44};
    }

    /**
     * Returns the tab positions followed by a terminating 0, so {8,16} becomes {8,16,0} and an
     * empty array gives just {0}.
     */
    public byte[] commandSetTabs_Values(byte[] tabs) {
        byte[] value = new byte[tabs.length + 1];
        System.arraycopy(tabs, 0, value, 0, tabs.length );
        value[value.length - 1] = (byte)0;
        return value;
    }

    public String adjustText(String inputString) {
        return inputString;
    }

    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType modeType) {
        byte mode=0;
        switch (modeType)
        {
            case DoubleWidth: mode=1; break;
            case DoubleHeight: mode=2; break;
            case DoubleDouble: mode=3; break;
            default: mode=0; break;
        }

        return new byte[]{mode};
    }

    public byte[] commandPrintLogotipoCabecera ()
    {
        return new byte[]{};
    }
    public byte[] commandPrintLogotipoPie ()
    {
        return new byte[]{};
    }
}
