/*
 * Turns a byte stream of CRLF-separated lines with inline tags into PrintPayload elements, either
 * as plain text elements or as bitmaps drawn here. The constructor fixes the paper width in pixels
 * and a column profile, then initFontMetrics measures a monospace font to find text sizes that
 * fill the paper at given column counts. setCommandToProcess copies the bytes and repeatedly calls
 * processNextCommand, which cuts one line off the front and hands it to
 * processNextCommand_internal. That method strips tags, updates style state that carries into
 * later lines (alignment, font size, double width and height, colour, inversion), handles bitmap,
 * QR and barcode lines, and appends the text directly or through textAsBitmap.
 */
package com.selvorix.devices.mypos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Base64;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.selvorix.base.common.JsonDeserializer;
import java.util.ArrayList;
import java.util.Arrays;

public class generatePayload {
    /**
     * Remaining unprocessed input; it shrinks from the front as each line is consumed, and null or
     * empty means processing is done.
     */
    public byte[] commandBytes;
    /**
     * Paper width in pixels, used both as the target width in fitTextSize and as the width of
     * every bitmap drawn by textAsBitmap.
     */
    public int paperWidth = 0;
    public pEnum.PrinterWidth printerWidth = pEnum.PrinterWidth.mm80;
    /**
     * largeFontSize and smallFontSize act as keys: textAsBitmap compares the requested size to
     * them by equality to pick the measured sizes below, so with normal width and height any other
     * size leaves the drawing size at 0.
     */
    public Float largeFontSize = 20.0f;
    /**
     * textSizeLarge, textSizeSmall and the two bold sizes are filled by initFontMetrics: the sizes
     * at which the large or small column count of monospace text just fits paperWidth.
     */
    public Float textSizeLarge;
    public Float smallFontSize = 16.0f;
    public Float textSizeSmall;
    public Float boldTextSizeLarge;
    public Float boldTextSizeSmall;
    /**
     * Horizontal scale factors for double width, filled by initFontMetrics as the size fitting the
     * smaller Scale column count divided by the normal size.
     */
    public Float largeScaleX;
    public Float smallScaleX;
    public TextAlignment alignment = TextAlignment.Left;
    /**
     * Current font size; the constructor sets it to largeFontSize and the charsize font tags
     * change it for this and later lines.
     */
    public float fontSize;
    public boolean doubleWidth = false;
    public boolean doubleHeight = false;
    public int color = Color.BLACK;
    public boolean inverted = false;
    /**
     * Set when a line turns inversion off, so the inverted state is cleared again once that line
     * has been appended.
     */
    public boolean resetInvertedAfterLine = false;
    public boolean renderAsBitmap;
    public PrintPayload payload;

    /**
     * Sample of inWidth 'Z' characters whose measured width stands for a full row of monospace
     * columns; zero or a negative width gives an empty string.
     */
    public final String buildSampleText(int inWidth)
    {
        String retval = "";
        while (retval.length()<inWidth)
            retval += "Z";
        return retval;
    }
    /**
     * For the current printer width picks two column counts for normal text and two smaller ones
     * for double width, then measures plain and bold monospace at each so later drawing can fill
     * paperWidth. For mm57 the large size fits 31 columns and largeScaleX is the size fitting 16
     * columns divided by that, so double-width text holds about 16 columns.
     */
    public final void initFontMetrics()
    {
        int iCols1 = 0,iCols2 = 0;
        int iCols1Scale = 0,iCols2Scale = 0;

        // A printer width not listed leaves every count at 0, so each sample string is empty,
        // fitTextSize returns 10 for all sizes and both scale factors come out as 1.
        switch (this.printerWidth)
        {
            case mm80:
                iCols1Scale = 21;
                iCols2Scale = 26;
                iCols1 = 40;
                iCols2 = 54;
                break;
            case dotMatrix:
                iCols1Scale = 16;
                iCols2Scale = 19;
                iCols1 = 33;
                iCols2 = 39;
                break;
            case mm57:
                iCols1Scale = 16;
                iCols2Scale = 20;
                iCols1 = 31;
                iCols2 = 41;
                break;
        }

        TextPaint paint = new TextPaint();

        Typeface tf = Typeface.MONOSPACE;

        paint.setTypeface(tf);
        textSizeLarge = fitTextSize(paint,buildSampleText(iCols1),paperWidth);

        paint.setTypeface(tf);
        textSizeSmall = fitTextSize(paint,buildSampleText(iCols2),paperWidth);

        // Bold glyphs are measured on their own; these sizes are used when textAsBitmap draws
        // double-height text in bold.
        paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
        boldTextSizeLarge = fitTextSize(paint,buildSampleText(iCols1),paperWidth);

        paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
        boldTextSizeSmall = fitTextSize(paint,buildSampleText(iCols2),paperWidth);

        paint.setTypeface(tf);
        // Dividing by the normal size turns the size that fits fewer columns into a factor that
        // textAsBitmap applies with setTextScaleX or multiplies into the bold size.
        largeScaleX = fitTextSize(paint,buildSampleText(iCols1Scale),paperWidth)/textSizeLarge;

        paint.setTypeface(tf);
        smallScaleX = fitTextSize(paint,buildSampleText(iCols2Scale),paperWidth)/textSizeSmall;
    }

    /**
     * Finds the largest size, to within 0.01, at which text measures under maxWidth: whole steps
     * until the width reaches maxWidth, back one step, then 0.01 steps, returning the last size
     * still below. A null paint, empty text or non-positive maxWidth returns 10. The passed paint
     * is left with changed flags and at the size that overshot.
     */
    public final Float fitTextSize(TextPaint textPaint, String text, int maxWidth )
    {
        float targetSize = 10f;
        Float finalSize;
        float oWidth = 0f;
        float incrementSize = 1.0f;
        float currentSize;

        if ( textPaint == null )
            return targetSize;

        // The same flags as textAsBitmap uses, so the measured widths match the widths drawn
        // later.
        textPaint.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG);

        if ((!pBasics.isNotNullAndEmpty(text)) || (maxWidth <= 0))
            return targetSize;
        // de 1 en 1 ..
        currentSize = 0f;
        while ( oWidth < maxWidth ) {
            currentSize = currentSize + incrementSize;
            textPaint.setTextSize( currentSize );
            oWidth = textPaint.measureText( text );
        }
        // Back to the last whole size whose width was under maxWidth, so the fine loop starts
        // below the limit.
        currentSize = currentSize - incrementSize;
        // de 0.01 en 0.01 ..
        oWidth = 0f;
        while ( oWidth < maxWidth )  {
            currentSize = currentSize + 0.01f;
            textPaint.setTextSize( currentSize );
            oWidth = textPaint.measureText( text );
        }
        // One fine step back from the first size that reached maxWidth; if 24.37 is the first to
        // reach it, the result is 24.36.
        finalSize = currentSize - 0.01f;
        return finalSize;
    }

    /**
     * In bitmap mode a blank line is a drawn bitmap of one space at the small size, so its height
     * is that font's line height; otherwise it is a text element holding one space.
     */
    public final void appendBlankLine()
    {
        if (this.renderAsBitmap) {
            Bitmap newBitmap = textAsBitmap(" ", this.smallFontSize, Color.BLACK, this.toPaintAlign(TextAlignment.Center), this.doubleWidth, this.doubleHeight,false,false);
            this.payload.append(newBitmap);
        } else this.payload.appendEmptyLine();
    }

    /**
     * initFontMetrics reads paperWidth and printerWidth, so it must run after they are assigned.
     */
    public generatePayload(int inPaperWidth, pEnum.PrinterWidth inPrinterWidth,boolean inRenderAsBitmap)
    {
        this.paperWidth = inPaperWidth;
        this.printerWidth = inPrinterWidth;
        this.alignment = TextAlignment.Left;
        this.fontSize = largeFontSize;
        this.renderAsBitmap = inRenderAsBitmap;
        initFontMetrics();
    }

    public enum TextAlignment
    {
        Left,
        Center,
        Right;

        public static TextAlignment[] valuesArray()
        {
            return new TextAlignment[]{Left,
                    Center,
                    Right};
        }
    }

    /**
     * Tag strings that processNextCommand_internal recognises; the paired tags have the closing
     * forms noted beside them.
     */
    public String[] commandTags = {
            "\r\n",
            "<printimagedefinednormal>",
            "<printimagedefineddwidth>",
            "<printimagedefineddheight>",
            "<printimagedefineddouble>",
            "<colorred>",
            "<colorblack>",
            "<inverted>",
            "<noinverted>",
            "<alignleft>",
            "<aligncenter>",
            "<alignright>",
            "<charsizefontlarge>",
            "<charsizefontsmall>",
            "<charsizenormalwidth>",
            "<charsizedoublewidth>",
            "<charsizenormalheight>",
            "<charsizedoubleheight>",
            "<leftmargin value=",
            "<rawdata>", //fin: </rawdata>
            "<printqrcode>", //fin: </printqrcode>
            "<printbarcode>",//fin: </printbarcode>
            "<printbitmap>",//fin: </printbitmap>
    };

    /**
     * Target of the JSON body inside a printbarcode tag; codeValue supplies the barcode content
     * and codeHeight the bitmap height in pixels.
     */
    public static class CodeBarClass {
        public byte[] codeValue;
        public int codeType;
        public int codeHeight;
    }

    /**
     * Maps this class's alignment to the Paint.Align that textAsBitmap switches on; LEFT is the
     * starting value.
     */
    public final Paint.Align toPaintAlign(TextAlignment inAlign)
    {
        Paint.Align retval = Paint.Align.LEFT;

        switch (inAlign)
        {
            case Left:
                retval = Paint.Align.LEFT;
                break;
            case Center:
                retval = Paint.Align.CENTER;
                break;
            case Right:
                retval = Paint.Align.RIGHT;
                break;
        }
        return retval;
    }

    /**
     * Plain search returning the first index where smallerArray occurs in outerArray, or -1;
     * searching CR LF in the bytes of "ab\r\nc" gives 2, and an empty pattern gives 0.
     */
    public int indexOf(byte[] outerArray, byte[] smallerArray) {
        for(int i = 0; i < outerArray.length - smallerArray.length+1; ++i) {
            boolean found = true;
            for(int j = 0; j < smallerArray.length; ++j) {
                if (outerArray[i+j] != smallerArray[j]) {
                    found = false;
                    break;
                }
            }
            if (found) return i;
        }
        return -1;
    }

    public boolean isEnded()
    {
        if (this.commandBytes == null) return true;
        return (this.commandBytes.length<=0);
    }

    /**
     * Takes the bytes before the first CR LF as one line, decoded with the platform default
     * charset, and drops that line and both terminator bytes from commandBytes; with no CR LF the
     * whole remainder is the line and the buffer is emptied. Input "A\r\nB" yields "A" then "B".
     */
    public void processNextCommand()
    {
        int pos = indexOf(this.commandBytes,new byte[] {(byte)'\r',(byte)'\n'} );

        String iStringCommand = "";

        if (pos>=0)
        {
            try
            {
                iStringCommand = new String(Arrays.copyOfRange(this.commandBytes, 0, pos));
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
        else
            try {
                iStringCommand = new String(this.commandBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }

        if (pos < 0) {
            this.commandBytes = new byte[0];
        }
        else {
            if (pos < (this.commandBytes.length-1)) this.commandBytes = Arrays.copyOfRange(this.commandBytes, pos+2, this.commandBytes.length);
            else this.commandBytes = new byte[0];
        }

        // The line is processed even when empty, which is how consecutive CR LF pairs become blank
        // lines.
        this.processNextCommand_internal(iStringCommand);
    }

    /**
     * Style tags are removed from the line and gathered into local copies first; bitmap, QR,
     * barcode and raw data lines then return before those copies are written back, so only plain
     * text lines change the stored style. Inversion is the exception: its tags write the fields as
     * soon as they are seen.
     */
    public void processNextCommand_internal(String iStringCommand)
    {
        int indexStart,indexEnd;

        // An empty line, or one that is exactly CR LF, becomes a blank line and leaves all stored
        // style unchanged.
        if (!pBasics.isNotNullAndEmpty(iStringCommand))
        {
            appendBlankLine();
            return;
        }
        if (pBasics.isEquals("\r\n",iStringCommand))
        {
            appendBlankLine();
            return;
        }
        // Lines with any of the printimagedefined tags produce no element and change no state.
        if (iStringCommand.contains("<printimagedefinednormal>")) {
            iStringCommand.replace("<printimagedefinednormal>","");
            return;
        }
        if (iStringCommand.contains("<printimagedefineddwidth>")) {
            iStringCommand.replace("<printimagedefineddwidth>","");
            return;
        }
        if (iStringCommand.contains("<printimagedefineddheight>")) {
            iStringCommand.replace("<printimagedefineddheight>","");
            return;
        }
        if (iStringCommand.contains("<printimagedefineddouble>")) {
            iStringCommand.replace("<printimagedefineddouble>","");
            return;
        }
        // Working copies of the stored style, committed to the fields near the end only for plain
        // text lines.
        TextAlignment iAlignment = this.alignment;
        float  iFontSize = this.fontSize;
        boolean iDoubleWidth = this.doubleWidth;
        boolean iDoubleheight = this.doubleHeight;
        int iColor = this.color;
        boolean iInverted = this.inverted;
        if (iStringCommand.contains("<colorred>")) {
            iStringCommand = iStringCommand.replace("<colorred>", "");
            iColor = Color.RED;
        }
        if (iStringCommand.contains("<colorblack>")) {
            iStringCommand = iStringCommand.replace("<colorblack>", "");
            iColor = Color.BLACK;
        }
        // When both tags appear the later one wins: in "<noinverted>x<inverted>" the inverted tag
        // sits later, so inversion stays on for following lines.
        if (iStringCommand.contains("<inverted>") && iStringCommand.contains("<noinverted>"))
        {
            if (iStringCommand.indexOf("<inverted>")>=iStringCommand.indexOf("<noinverted>")) {
                this.inverted = true;
                this.resetInvertedAfterLine = false;
                iInverted = true;
            } else {
                this.inverted = false;
                this.resetInvertedAfterLine = true;
                iInverted = false;
            }
            iStringCommand = iStringCommand.replace("<inverted>", "");
            iStringCommand = iStringCommand.replace("<noinverted>", "");
        }
        // After the combined case both tags are gone, so these blocks run only when one kind of
        // tag is present; a lone inverted tag keeps inversion on for later lines.
        if (iStringCommand.contains("<inverted>"))
        {
            iStringCommand = iStringCommand.replace("<inverted>", "");
            this.inverted = true;
            resetInvertedAfterLine = false;
            iInverted = true;
        }
        if (iStringCommand.contains("<noinverted>"))
        {
            iStringCommand = iStringCommand.replace("<noinverted>", "");
            this.inverted = false;
            this.resetInvertedAfterLine = true;
            iInverted = false;
        }
        // Checks run in a fixed order, so when a line has several tags of one group the last
        // checked wins whatever their order in the text: right over center over left, small font
        // over large, double over normal width and height.
        if (iStringCommand.contains("<alignleft>")) {
            iAlignment = TextAlignment.Left;
            iStringCommand = iStringCommand.replace("<alignleft>", "");
        }
        if (iStringCommand.contains("<aligncenter>")) {
            iAlignment = TextAlignment.Center;
            iStringCommand = iStringCommand.replace("<aligncenter>", "");
        }
        if (iStringCommand.contains("<alignright>")) {
            iAlignment = TextAlignment.Right;
            iStringCommand = iStringCommand.replace("<alignright>", "");
        }
        if (iStringCommand.contains("<charsizefontlarge>")) {
            iFontSize = this.largeFontSize;
            iStringCommand = iStringCommand.replace("<charsizefontlarge>", "");
        }
        if (iStringCommand.contains("<charsizefontsmall>")) {
            iFontSize = this.smallFontSize;
            iStringCommand = iStringCommand.replace("<charsizefontsmall>", "");
        }
        if (iStringCommand.contains("<charsizenormalwidth>")) {
            iStringCommand = iStringCommand.replace("<charsizenormalwidth>", "");
            iDoubleWidth = false;
        }
        if (iStringCommand.contains("<charsizedoublewidth>")) {
            iStringCommand = iStringCommand.replace("<charsizedoublewidth>", "");
            iDoubleWidth = true;
        }
        if (iStringCommand.contains("<charsizenormalheight>")) {
            iStringCommand = iStringCommand.replace("<charsizenormalheight>", "");
            iDoubleheight = false;
        }
        if (iStringCommand.contains("<charsizedoubleheight>")) {
            iStringCommand = iStringCommand.replace("<charsizedoubleheight>", "");
            iDoubleheight = true;
        }
        // Removes the leftmargin tag through its closing '>'; 18 is the length of "<leftmargin
        // value=" and the value itself is not kept. With no '>' after it, the tag stays in the
        // text.
        if (iStringCommand.contains("<leftmargin value=")) {
            indexStart = iStringCommand.indexOf("<leftmargin value=")+18;
            indexEnd = indexStart;
            while (indexEnd < iStringCommand.length()){
                if (pBasics.isEquals(">",iStringCommand.substring(indexEnd,indexEnd+1))) {
                    // String.replace removes every occurrence of that exact tag text, not only the
                    // first.
                    iStringCommand = iStringCommand.replace(iStringCommand.substring(indexStart-18,indexEnd+1),"");
                    break;
                }
                else
                    indexEnd ++;
            }
        }
        // Raw data lines add no element to the payload.
        if (iStringCommand.contains("<rawdata>"))
        {
            int end = iStringCommand.indexOf("</rawdata>");

            byte[] iTMPRawData = (end < 0) ? new byte[0] : Arrays.copyOfRange(iStringCommand.getBytes(), 9, end);

            return;
        }
        // The text between the printbitmap tags goes through pBasics.fromHexString, its bytes are
        // Base64-decoded and the result decoded as an image, appended centred in either render
        // mode. The closing tag is required: without it end is -1 and substring throws.
        if (iStringCommand.contains("<printbitmap>"))
        {
            int start = iStringCommand.indexOf("<printbitmap>")+"<printbitmap>".length();
            int end = iStringCommand.indexOf("</printbitmap>");

            String iValue3 = iStringCommand.substring(start, end);
            String iRemain = iStringCommand.substring(end+"</printbitmap>".length());

            byte[] iTempBitMapData = pBasics.fromHexString(iValue3).getBytes();

            byte[] iBitmapRawData = Base64.decode(iTempBitMapData, Base64.DEFAULT);
            Bitmap iBitmap;

            // BitmapFactory returns null for bytes it cannot decode, and that null is still
            // appended as the element's bitmap.
            iBitmap = BitmapFactory.decodeByteArray(iBitmapRawData, 0, iBitmapRawData.length);

            PrintPayload.Element newE = this.payload.append(iBitmap);
            newE.align(PrintPayload.Alignment.Center);

            return;
        }
        // Offset 13 is the length of "<printqrcode>", which assumes the tag starts the line.
        // Encoding errors drop the line without output.
        if (iStringCommand.contains("<printqrcode>"))
        {
            int end = iStringCommand.indexOf("</printqrcode>");

            byte[] CodeBarValue = iStringCommand.substring(13, end).getBytes();
            String iRemain = iStringCommand.substring(end+"</printqrcode>".length());

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            BitMatrix bitMatrix;
            try
            {
                // Drawn as a 200 by 200 pixel QR bitmap and appended centred in either render
                // mode.
                bitMatrix = multiFormatWriter.encode(new String(CodeBarValue), BarcodeFormat.QR_CODE, 200, 200);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);

                PrintPayload.Element newE = this.payload.append(bitmap);
                newE.align(PrintPayload.Alignment.Center);
                return;
            }
            catch ( WriterException | IllegalArgumentException e)
            {
                return;
            }
        }
        // The body after offset 14, the length of "<printbarcode>", is JSON read into
        // CodeBarClass; its codeValue bytes become CODE_128 content drawn 350 pixels wide and
        // codeHeight pixels tall. Failed encoding drops the line.
        if (iStringCommand.contains("<printbarcode>"))
        {

            int end = iStringCommand.indexOf("</printbarcode>");

            String iRemain = iStringCommand.substring(end+"</printbarcode>".length());
            CodeBarClass iCodeBar;

            // El barcode parseat en un objecta barcode...
            iCodeBar = (CodeBarClass) JsonDeserializer.fromJson(iStringCommand.substring(14, end), CodeBarClass.class);

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            BitMatrix bitMatrix;
            try
            {
                bitMatrix = multiFormatWriter.encode(new String(iCodeBar.codeValue), BarcodeFormat.CODE_128, 350, iCodeBar.codeHeight);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);

                PrintPayload.Element newE = this.payload.append(bitmap);
                newE.align(PrintPayload.Alignment.Center);
                return;
            }
            catch ( WriterException | IllegalArgumentException e)
            {
                return;
            }

        }
        // Only plain text lines get here, so only they update the stored style for later lines.
        this.alignment = iAlignment;
        this.fontSize = iFontSize;
        this.doubleHeight = iDoubleheight;
        this.doubleWidth = iDoubleWidth;
        this.color = iColor;
        this.inverted = iInverted;

        // A line that held only tags prints as a blank line, after any pending inversion reset.
        if (pBasics.isNotNullAndEmpty(iStringCommand) == false)
        {
            if (this.resetInvertedAfterLine)
            {
                this.inverted = false;
                this.resetInvertedAfterLine = false;
            }
            appendBlankLine();
            return;
        }

        PrintPayload.Alignment finalAligment = PrintPayload.Alignment.Left;

        switch (iAlignment)
        {
            case Center:
                finalAligment = PrintPayload.Alignment.Center;
                break;
            case Left:
                finalAligment = PrintPayload.Alignment.Left;
                break;
            case Right:
                finalAligment = PrintPayload.Alignment.Right;
                break;
        }

        PrintPayload.FontStyle finalFontStyle = PrintPayload.FontStyle.Normal;
        // FontStyle has only Normal and Big, so text elements show double width as Big and double
        // height alone as Normal.
        if (this.doubleWidth) finalFontStyle = PrintPayload.FontStyle.Big;

        if (this.renderAsBitmap) {
            // In bitmap mode the line's own working style is drawn; any LF bytes left in the text
            // are removed before drawing or appending.
            Bitmap newBitmap = textAsBitmap(iStringCommand.replace("\n",""), iFontSize, iColor, this.toPaintAlign(iAlignment), this.doubleWidth, this.doubleHeight,iInverted,false);
            this.payload.append(newBitmap);
        }
        else
            this.payload.append(iStringCommand.replace("\n","")).align(finalAligment).fontStyle(finalFontStyle);

        // Clears inversion after the line when a noinverted tag asked for it, so it does not carry
        // into later lines.
        if (this.resetInvertedAfterLine)
        {
            this.inverted = false;
            this.resetInvertedAfterLine = false;
        }

    }

    /**
     * Copies the input so the caller's array is not consumed, sets the payload that receives the
     * elements, and processes every line before returning; null input adds nothing. Style fields
     * are not reset, so a second call starts with the style the first one left.
     */
    public void setCommandToProcess(byte[] iCommand,PrintPayload inPayload) {
        if (iCommand != null)
            this.commandBytes = iCommand.clone();
        else
            this.commandBytes = new byte[0];
        this.payload = inPayload;

        while (!isEnded())
            this.processNextCommand();
    }

    /**
     * Draws one line into a bitmap paperWidth wide and exactly as tall as the font's ascent plus
     * descent, white, or black with white text when inverted. Normal text uses textSizeLarge or
     * textSizeSmall; double width keeps that size and stretches it by the scale factor; double
     * height and double both use the bold size times the scale factor, with double height alone
     * squeezed by the inverse factor so only the height grows.
     */
    public Bitmap textAsBitmap(String text, float textSize, int textColor,Paint.Align align,boolean doubleWidth,boolean doubleHeight,boolean inverted,boolean doCR) {

        Paint textPaint = new Paint();
        textPaint.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG);
        Paint bbPaint;
        // Any double-height text is drawn in bold, matching the bold sizes measured by
        // initFontMetrics.
        if (!doubleHeight)
            textPaint.setTypeface(Typeface.MONOSPACE);
        else
            textPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));

        float step_x = 0f;

        float new_step_x = 0f;

        // Equality with the two preset sizes chooses the metric; a textSize of 16.0 matches
        // smallFontSize, so step_x becomes textSizeSmall.
        if (textSize==this.largeFontSize) step_x += this.textSizeLarge;

        if (textSize==this.smallFontSize) step_x += this.textSizeSmall;

        if (!doubleHeight && !doubleWidth)
            textPaint.setTextSize(step_x);

        if ((doubleHeight) && (doubleWidth))
        {
            if (textSize==this.largeFontSize) {step_x = this.boldTextSizeLarge*this.largeScaleX; }
            if (textSize==this.smallFontSize) {step_x = this.boldTextSizeSmall*this.smallScaleX; }

            textPaint.setTextSize(step_x);
        }

        if ((!doubleHeight) && (doubleWidth))
        {
            if (textSize==this.largeFontSize) textPaint.setTextScaleX(this.largeScaleX);

            if (textSize==this.smallFontSize) textPaint.setTextScaleX(this.smallScaleX);

            textPaint.setTextSize(step_x);
        }

        if (doubleHeight && !doubleWidth)
        {
            if (textSize==this.largeFontSize) step_x = this.boldTextSizeLarge*this.largeScaleX;
            if (textSize==this.smallFontSize) step_x = this.boldTextSizeSmall*this.smallScaleX;

            if (textSize==this.largeFontSize) textPaint.setTextScaleX(1f/this.largeScaleX);
            if (textSize==this.smallFontSize) textPaint.setTextScaleX(1f/this.smallScaleX);

            textPaint.setTextSize(step_x);
        }

        if (!inverted)
            textPaint.setColor(textColor);
        else
            textPaint.setColor(Color.WHITE);

        int size = this.paperWidth;
        int offset = 0;
        float _left_margin = 0f;

        // Calculamos width and height para el resultado bitmap
        float left = (_left_margin) + 0;

        // ascent is negative, so its negation is the distance from the top of the bitmap down to
        // the baseline.
        float baseline = -textPaint.ascent();
        int height = (int) (baseline + textPaint.descent() + offset);

        // Crear el bitmap y el canvas donde dibujaremos el texto
        Bitmap image = Bitmap.createBitmap(size, height , Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(image);

        canvas.drawColor(Color.WHITE);

        // Width used to place right and centred text; with paperWidth 384 and a measured width of
        // 99.5, finalPos is 100 and the centred start is 192 - 50 = 142.
        float finalPos = textPaint.measureText(text)+0.5f;
        float currentText = 0f;

        switch (align){
            case LEFT:
                left = new_step_x;
                break;
            case RIGHT:
                left = this.paperWidth - finalPos;
                break;
            case CENTER:
                left = (this.paperWidth/2) - finalPos/2;
                break;
            default:
                break;
        }

        if (inverted)
        {
            bbPaint = new Paint();
            bbPaint.setColor(Color.BLACK);
            canvas.drawRect(new Rect(0, 0, size, height), bbPaint);
        }

        currentText = left;
        // Draws up to three pieces, leading spaces, core text and trailing spaces, each advancing
        // by its own measured width plus 0.5.
        for (String _text : splitLeadingTrailingSpaces(text)) {
            canvas.drawText(_text, currentText, baseline, textPaint);
            currentText += textPaint.measureText(_text)+0.5f;
        }

        return image;

    }

    /**
     * Splits off runs of leading and trailing space characters: "  ab " gives "  ", "ab" and " ",
     * and an all-space string gives the spaces followed by an empty string. Only the space
     * character counts, not tabs.
     */
    public final ArrayList<String> splitLeadingTrailingSpaces(String text) {
        ArrayList<String> result = new ArrayList<>();
        String leadingSpaces = "";
        String trailingSpaces = "";

        while (text.indexOf(" ") == 0){
            leadingSpaces += " ";
            text = text.substring(1);
        }

        if (pBasics.isNotNullAndEmpty(leadingSpaces))
            result.add(leadingSpaces);
        if (text.length()>0) {
            while (pBasics.isEquals(text.substring(text.length() - 1), " ")) {
                trailingSpaces += " ";
                text = text.substring(0, text.length() - 1);
            }
        }
        result.add(text);

        if (pBasics.isNotNullAndEmpty(trailingSpaces))
            result.add(trailingSpaces);

        return result;
    }
}
