/*
 * Base for drivers that print graphically. Formatting requests are answered with text tags such as
 * <alignleft> or <charsizedoublewidth> instead of printer escape codes, and raw commands are
 * wrapped in <rawdata> tags by subclasses. getProcessedData records the paper width and hands the
 * whole job to the subclass's getProcessedImage. The last font and character size live in static
 * fields shared by every driver instance, reset by commandSetTable and updated by
 * commandSetFont_Font. Commands returning empty arrays emit nothing.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pPrinterCommon;

import java.io.ByteArrayOutputStream;

public abstract class cDriverGraphicGeneric extends  cDriverGeneric {

    /**
     * Subclasses place raw byte commands between this tag and getRawPrintingEndTag.
     */
    public byte[] getRawPrintingBeginTag() {return "<rawdata>".getBytes(); }

    public byte[] getRawPrintingEndTag() { return "</rawdata>".getBytes(); }

    /**
     * Static, so one copy is shared by all driver instances; commandSetTable and the
     * commandSetFont_Font overrides write it.
     */
    protected static pPrinterCommon.CustomPrinterFontType _LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;
    protected static byte _LAST_X_SIZE = 1;
    protected static byte _LAST_Y_SIZE = 1;

    @Override
    public boolean imageAsBitmap() {
        return false;
    }

    @Override
    public boolean implementsImage() {
        return true;
    }

    @Override
    public boolean isGraphicPrinting() {
        return true;
    }

    /**
     * Records the requested width first, then delegates the whole job to the subclass's
     * getProcessedImage.
     */
    @Override
    public byte[] getProcessedData(byte[] pData,int paperWidth, pEnum.PrinterWidth width) {
        setPawerWidth(width);
        return getProcessedImage(pData,paperWidth);
    }

    public abstract byte[] getProcessedImage(byte[] pImage,int paperWidth);

    @Override
    public byte[] yenCharacter() {
        return new byte[0];
    }

    @Override
    public String adjustText(String texto) {
        return texto;
    }

    @Override
    public byte[] euroCharacter() {
        return new byte[0];
    }

    @Override
    public byte[] commandNoInverted() {
        return "<noinverted>".getBytes();
    }

    @Override
    public byte[] commandInverted() {
        return "<inverted>".getBytes();
    }

    @Override
    public byte[] commandColorRed() {
        return "<colorred>".getBytes();
    }

    @Override
    public byte[] commandColorBlack() {
        return "<colorblack>".getBytes();
    }

    @Override
    public byte[] commandPrintLogotipoPie() {
        return new byte[]{};
    }

    /**
     * Resets the shared size to 1x1 and font to FontLarge; emits no bytes.
     */
    @Override
    public byte[] commandSetTable(int table) {
        _LAST_X_SIZE=1;
        _LAST_Y_SIZE=1;
        _LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;
        return new byte[]{};
    }

    @Override
    public byte[] commandBeep() {
        return new byte[]{};
    }

    /**
     * Carriage return (13) followed by line feed (10).
     */
    @Override
    public byte[] commandNewLine() {
        ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
        memoryStream.write(13);
        memoryStream.write(10);
        return memoryStream.toByteArray();
    }

    @Override
    public byte[] commandPrintLogotipoCabecera() {
        return new byte[]{};
    }

    @Override
    public byte[] commandPrintAndFeed() {
        return new byte[]{};
    }

    /**
     * Builds lineNumber CRLF pairs, e.g. 3 gives three; zero or a negative count gives an empty
     * array.
     */
    @Override
    public byte[] commandPrintAndFeed_LineNumber(int lineNumber) {
        String cadenaFinal = "";

        for (int linea = 0; linea < lineNumber; linea++) {
            cadenaFinal = cadenaFinal + "\r\n";
        }
        return cadenaFinal.getBytes();
    }

    @Override
    public byte[] commandPrintImage(Bitmap pImage) {
        return new byte[0];
    }

    @Override
    public byte[] commandSetUnderline(pPrinterCommon.UnderlineType mode) {
        return new byte[0];
    }

    @Override
    public byte[] commandSetFont() {
        return new byte[0];
    }

    /**
     * Stores the font in shared state; FontLarge yields the large tag, any other value the small
     * tag.
     */
    @Override
    public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType prntFont) {
        _LASTFONTTYPE = prntFont;
        switch (prntFont) {
            case FontLarge:
                return "<charsizefontlarge>".getBytes();
            default:
                return "<charsizefontsmall>".getBytes();
        }
    }

    @Override
    public byte[] commandSetCharSize() {
        return new byte[0];
    }

    /**
     * Per axis, 1 or less means normal and anything larger means double; (2,1) gives
     * <charsizedoublewidth><charsizenormalheight>. Bytes are signed, so values above 127 arrive
     * negative and count as normal.
     */
    @Override
    public byte[] commandSetCharSize_Value(byte width,byte height) {
        String cadena = "";
        if (width <= 1)
            cadena = cadena + "<charsizenormalwidth>";
        else
            cadena = cadena + "<charsizedoublewidth>";
        if (height <= 1)
            cadena = cadena + "<charsizenormalheight>";
        else
            cadena = cadena + "<charsizedoubleheight>";
        return cadena.getBytes();
    }

    /**
     * Left, Center and Right map to tags; any other value yields an empty array.
     */
    @Override
    public byte[] commandSetHAlign(pPrinterCommon.HAlignType alignType) {
        String cadena = "";
        switch (alignType) {
            case Left:
                cadena = "<alignleft>";
                break;
            case Center:
                cadena = "<aligncenter>";
                break;
            case Right:
                cadena = "<alignright>";
                break;
        }
        return cadena.getBytes();
    }

    /**
     * Produces <leftmargin value=N>, e.g. 10 gives <leftmargin value=10>.
     */
    @Override
    public byte[] commandSetLeftMargin_Value(int value) {
        String cadena = "<leftmargin" + "";
        cadena = cadena + " value=";
        cadena = cadena + String.valueOf(value);
        cadena = cadena + ">";
        return cadena.getBytes();
    }

    /**
     * These return fixed raw bytes rather than a tag, and they are not wrapped in raw-data tags.
     */
    @Override
    public byte[] commandAlignPaperToCut() {
        return new byte[]{29, -8};
    }

    /**
     * Returns the same array it receives, not a copy.
     */
    @Override
    public byte[] commandDefineImage_Image(byte[] Image) {
        return Image;
    }

    @Override
    public byte[] commandDefineImage() {
        return new byte[]{29,42};
    }

    @Override
    public byte[] commandSetPosition() {
        return new byte[] {27,36};
    }

    /**
     * Produces <setposition value=N>, e.g. 5 gives <setposition value=5>.
     */
    @Override
    public byte[] commandSetPosition_Value(int position) {
        String cadena = "<setposition value=" + String.valueOf(position);
        cadena = cadena + ">";
        return cadena.getBytes();

    }

    @Override
    public byte[] commandCutPaper() {
        return new byte[]{};
    }

    @Override
    public byte[] commandOpenCashDrawer() {
        return new byte[]{};
    }

    @Override
    public byte[] commandPrintImageDefined() {
        return new byte[]{};
    }

    /**
     * Each of the four modes maps to its own tag; any other mode yields an empty array.
     */
    @Override

    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType mode) {
        String cadena = "";
        switch (mode) {
            case Normal:
                cadena = "<printimagedefinednormal>";
                break;
            case DoubleWidth:
                cadena = "<printimagedefineddwidth>";
                break;
            case DoubleHeight:
                cadena = "<printimagedefineddheight>";
                break;
            case DoubleDouble:
                cadena = "<printimagedefineddouble>";
                break;
        }
        return cadena.getBytes();
    }

    @Override
    public byte[] commandResetImageDefined() {
        return "<resetimagedefined>".getBytes();
    }

    @Override
    public boolean supportsImageStorage() {
        return true;
    }

    @Override
    public boolean ownBitmapProcess() {
        return false;
    }

    @Override
    public byte[] doBitmapProcess(Bitmap b,Boolean addFeedLineAtBottom, Boolean dopaper) {
        return new byte[0];
    }

    @Override
    public byte[] commandSetTabs() {
        return new byte[0];
    }

    @Override
    public byte[] commandSetTabs_Values(byte[] Values) {
        return new byte[0];
    }

    @Override
    public byte[] commandSetLeftMargin() {
        return new byte[0];
    }

    @Override
    public byte[] commandReset() {
        return new byte[0];
    }

    @Override
    public boolean doubleBytesSize() {
        return false;
    }

}
