/*
 * Turns a byte stream of CR LF separated print lines into drawings on Android canvas pages. The
 * lines carry inline markup for style, bitmaps, QR codes and barcodes. setCommandToProcess loads
 * the bytes into pending. Each resumenCommandProcess call then pulls one line at a time through
 * processNextCommand into processNextCommand_internal until the buffer is empty or yPos passes the
 * end of the requested page. processNextCommand_internal strips markers, updates the style fields
 * kept across lines, and draws through drawWrappedText or drawBitmapLine, adding each returned
 * height to yPos. The constructor fixes the monospace font sizes once, through calculateSizes and
 * fitTextSize, for textAsBitmap to use.
 */
package com.selvorix.devices.ingenico;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import com.selvorix.base.common.JsonDeserializer;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * One instance holds a whole job's state (pending bytes, yPos, style fields), so a separate
 * instance is needed per stream being rendered.
 */
public class generatePayload {
    /**
     * Width in pixels that every text line and bitmap is fitted to; drawWrappedText also uses it
     * as the wrap width.
     */
    public int pageWidth = 0;
    /**
     * Height of one page slice; a page index n covers absolute yPos values from n*pageHeight up to
     * (n+1)*pageHeight.
     */
    public int pageHeight = 0;
    public pEnum.PrinterWidth printerWidth = pEnum.PrinterWidth.mm80;
    /**
     * textAsBitmap compares its size argument against this and smallCharSize to pick the large or
     * small font family, so only these two values select a size.
     */
    public Float largeCharSize = 20f;
    public Float smallCharSize = 16f;
    public Float largeBaseSize;
    public Float smallBaseSize;
    public Float largeBoldSize;
    public Float smallBoldSize;
    /**
     * Ratio of the font size that fits the compressed character count across the page to
     * largeBaseSize; values below 1 shrink and values above 1 widen.
     */
    public Float largeCompressRatio;
    public Float smallCompressRatio;
    /**
     * calculateSizes runs last because it reads pageWidth and printerWidth; with pageWidth 0 every
     * fitted size falls back to 10 and both ratios become 1.
     */
    public generatePayload(int pageWidth, int pageHeight, pEnum.PrinterWidth printerWidth) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.alignment = Alignment.Left;
        this.charSize = this.largeCharSize;
        this.printerWidth = printerWidth;
        calculateSizes();
    }
    /**
     * The name joins the configured prefix, "IGNC" and a timestamp, and the file is placed
     * directly under the external storage root. createNewFile returns false without throwing when
     * the file already exists. The File is returned whether or not creation succeeded, and a
     * failure is only logged when extended logging is on.
     */
    public static File GetFileName() {
        final String timeStamp = (String)DateFormat.format("yyyyMMddhhmmss", new Date());
        String namepdf = psCommon.currentPragma.filePrefix+"IGNC"+timeStamp+".pdf";
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(root + "/" + namepdf);
        try {
            file.createNewFile();
            return file;
        } catch (Exception ioe) {
            if (psCommon.INSTANCE.isExtendedLog()) {
                Log.e("AppPrintTest", "Cannot create new File: :.$ioe");
            }
        }
        return file;
    }
    /**
     * The source is drawn so that its centre sits on the target centre, and the matrix then scales
     * about that point. Example: 200x100 to 120x60 gives ratio 0.6, centre (60,30), and a draw
     * offset of (-40,-20). After scaling, the source spans x from 60-100*0.6=0 to 60+100*0.6=120,
     * which fills the target exactly.
     */
    public Bitmap BITMAP_RESIZER(Bitmap bitmap,int newWidth,int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        float ratioX = newWidth / (float) bitmap.getWidth();
        float ratioY = newHeight / (float) bitmap.getHeight();
        float middleX = newWidth / 2.0f;
        float middleY = newHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint( Paint.DITHER_FLAG));
        return scaledBitmap;
    }
    /**
     * Builds a run of charCount 'Z' characters for measuring; zero or a negative count gives an
     * empty string.
     */
    public final String sampleText(int charCount) {
        String largeSample = "";
        while (largeSample.length()<charCount)
            largeSample+="Z";
        return largeSample;
    }
    /**
     * The counts per printer width are character counts: fitTextSize finds the size at which that
     * many monospace 'Z's span pageWidth. Because monospace advance grows with the font size, each
     * ratio is roughly the inverse ratio of the counts. For mm80, largeCompressRatio is about
     * 40/21, or 1.90, and smallCompressRatio about 54/26, or 2.08. A printer width not listed
     * leaves every count at 0, and each size then becomes 10.
     */
    public final void calculateSizes() {
        int large = 0;
        int largeCompressed = 0;
        int small = 0;
        int smallCompressed = 0;
        switch (this.printerWidth) {
            case mm80:
                small = 40;
                smallCompressed = 26;
                largeCompressed = 21;
                large = 54;
                break;
            case mm57:
                small = 31;
                large = 41;
                smallCompressed = 20;
                largeCompressed = 16;
                break;
            case dotMatrix:
                small = 33;
                large = 39;
                smallCompressed = 19;
                largeCompressed = 16;
                break;
        }

        TextPaint tp = new TextPaint();

        tp.setTypeface(Typeface.MONOSPACE);
        this.largeBaseSize = fitTextSize(tp, sampleText(small), pageWidth);

        tp.setTypeface(Typeface.MONOSPACE);
        this.smallBaseSize = fitTextSize(tp, sampleText(large), pageWidth);

        tp.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        this.largeBoldSize = fitTextSize(tp, sampleText(small), pageWidth);

        tp.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        this.smallBoldSize = fitTextSize(tp, sampleText(large), pageWidth);

        tp.setTypeface(Typeface.MONOSPACE);
        // The same paint is reused, so each setTypeface before a fit decides whether plain or bold
        // metrics are measured.
        Float largeTempCompressRatio = fitTextSize(tp, sampleText(largeCompressed), pageWidth) / largeBaseSize;
        this.largeCompressRatio = largeTempCompressRatio;

        tp.setTypeface(Typeface.MONOSPACE);
        Float smallTempCompressRatio = fitTextSize(tp, sampleText(smallCompressed), pageWidth) / smallBaseSize;
        this.smallCompressRatio = smallTempCompressRatio;
    }
    /**
     * Returns 10 when the paint is null, the text is empty or the width is not positive. It also
     * sets flags on the caller's paint and leaves its text size at the last value tried.
     */
    public final Float fitTextSize(TextPaint tp,String textToDraw, int width) {
        Float rval = 10f;
        if (tp!=null) {
            tp.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG);
            if (pBasics.isNotNullAndEmpty(textToDraw)) {
                if (width>0) {
                    // Grow the size in whole steps until the text reaches the width, then refine in 0.01 steps
                    Float fontsize = 0f;
                    Float measured = 0f;

                    // Example: if the text first reaches the width at size 24, the coarse loop
                    // ends at 24 and steps back to 23. The fine loop then walks 23.01, 23.02 and
                    // so on; if 23.57 reaches the width, 23.56 is returned, the last size still
                    // narrower than the width.
                    while (measured<width) {
                        fontsize++;
                        tp.setTextSize(fontsize);
                        measured = tp.measureText(textToDraw);
                    }

                    fontsize=fontsize-1;
                    Float finMeasured = 0f;

                    while (finMeasured<width) {
                        fontsize=fontsize+0.01f;
                        tp.setTextSize(fontsize);
                        finMeasured = tp.measureText(textToDraw);
                    }
                    rval = fontsize-0.01f;
                }
            }
        }
        return rval;
    }
    /**
     * Splits off leading and trailing spaces as separate entries so textAsBitmap can draw each run
     * and advance by its measured width. Example: "  ab " gives ["  ", "ab", " "], "   " gives ["
     * ", ""], and "" gives [""].
     */
    public final ArrayList<String> splitSpaces(String value) {
        ArrayList<String> rval = new ArrayList<String>();
        String spacesAtStart = "";
        String spacesAtEnd = "";

        while (value.indexOf(" ") == 0) {
            spacesAtStart+=" ";
            value = value.substring(1);
        }

        if (pBasics.isNotNullAndEmpty(spacesAtStart))
            rval.add(spacesAtStart);

        // The length check keeps the trailing loop from calling substring on an empty string when
        // the value held only spaces.
        if (value.length()>0) {
            while (pBasics.isEquals(value.substring(value.length()-1), " ")) {
                spacesAtEnd += " ";
                value = value.substring(0, value.length() - 1);
            }
        }

        rval.add(value);

        if (pBasics.isNotNullAndEmpty(spacesAtEnd))
            rval.add(spacesAtEnd);

        return rval;
    }
    /**
     * Left and Right map directly; Center and any other value map to CENTER.
     */
    public final Paint.Align toPaintAlign(Alignment alignment) {
        switch (alignment) {
            case Left:
                return Paint.Align.LEFT;
            case Right:
                return Paint.Align.RIGHT;
            default:
                return Paint.Align.CENTER;
        }
    }
    /**
     * Scales the bitmap down to at most the width of 26 digits at text size 8 in normalPaint's
     * current typeface, keeping its aspect ratio. It centres the result within that width rather
     * than the page. The bitmap is drawn only when it lies wholly inside the current page slice,
     * but its height is returned either way, so yPos still moves past it. The input bitmap is
     * recycled here, so callers must not use it afterwards; a null bitmap returns 0.
     */
    public final int drawBitmapLine (Bitmap base, Canvas _canvas, int yPos,int lineIndex) {

        Bitmap address = base;
        if (base == null) return 0;

        float originalSize = this.normalPaint.getTextSize();
        this.normalPaint.setTextSize(8);
        int maxWidth = (int) this.normalPaint.measureText("12345678901234567890123456");
        this.normalPaint.setTextSize(originalSize);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(false);
        paint.setDither(false);

        Bitmap tempAddress = null;
        if (address.getWidth() > maxWidth) {
            float aspectRatio = address.getWidth() / (float) address.getHeight();
            int width = maxWidth;
            int height = (int) ((width) / aspectRatio);
            tempAddress = BITMAP_RESIZER(address, width, height);
            address = tempAddress;
        }
        int width = address.getWidth();
        int height = address.getHeight();

        // Converts the absolute yPos into a position relative to the top of page lineIndex.
        double ypos = yPos - lineIndex * this.pageHeight;

        if (ypos >= 0 && ypos+height <= this.pageHeight) _canvas.drawBitmap(address, (maxWidth - width) / 2f, (float) ypos, new Paint(Paint.DITHER_FLAG));

        if (tempAddress != null) tempAddress.recycle();
        base.recycle();

        return height;
    }
    /**
     * Returns the vertical space the text used, which callers add to yPos. A null text returns 0
     * and an empty one returns 10, the fixed height of a blank line. For CENTER and RIGHT, x moves
     * by half or all of the width of 27 digits at size 8, so the paint's anchor lands in the
     * middle or at the right edge of that band.
     */
    public final int drawWrappedText(String text, Canvas _canvas, int x, int y, int lineIndex, Paint _paint,Paint.Align align) {
        String originalText = text;
        if (originalText == null) return 0;
        if (originalText.isEmpty()) return 10;

        float originalSize = _paint.getTextSize();
        _paint.setTextSize(8);
        int rightperc = (int) (_paint.measureText("123456789012345678901234567") / 2);
        int fullperc = (int) (_paint.measureText("123456789012345678901234567"));
        _paint.setTextSize(originalSize);

        switch (align) {
            case LEFT:
                _paint.setTextAlign(Paint.Align.LEFT);
                break;
            case CENTER:
                _paint.setTextAlign(Paint.Align.CENTER);
                x=x+rightperc;
                break;
            case RIGHT:
                _paint.setTextAlign(Paint.Align.RIGHT);
                x=x+fullperc;
                break;
        }

        int startPos = 0;
        int dimensions = 0;

        double ypos = y - lineIndex * this.pageHeight;
        // Each wrapped line adds getFontSpacing plus 0.5, truncated. With a spacing of 9.3, one
        // line returns 9 and two lines return (int)(9.3+0.5+9) = 18.
        int insertOnFirstLine = (int) (_paint.getFontSpacing() + 0.5);

        do
        {
            /*
             * Get the amount of the remaining text that fits on a line.
             * The 3rd argument is the dimension that the text must fit the line into.
             */
            dimensions = _paint.breakText(originalText.substring(startPos, originalText.length()), true, this.pageWidth, null);

            // A line that starts above the page top but reaches into the page is moved down to
            // start at 0, and the shifted distance is added to the returned height.
            if (ypos<0) {
                if (_paint.getFontSpacing()+ypos+0.5 > 0) {
                    insertOnFirstLine = (int) (insertOnFirstLine - ypos);
                    ypos = 0;
                }
            }

            // Draw this chunk only when it lies inside the current page
            if (ypos>=0 && _paint.getFontSpacing()+ypos+0.5 <= this.pageHeight)
                _canvas.drawText(originalText.substring(startPos, startPos + dimensions), x, (float) (_paint.getFontSpacing() + ypos), _paint);

            // The loop also stops when breakText fits no characters, for example when pageWidth is
            // too small for one glyph. Without that stop, startPos would never advance.
            if (dimensions > 0) {
                if (startPos + dimensions < originalText.length()) {
                    ypos = _paint.getFontSpacing() + 0.5 + ypos;
                    insertOnFirstLine = (int) (_paint.getFontSpacing() + 0.5 + insertOnFirstLine);
                }
                startPos += dimensions;
            }
        }
        while (dimensions > 0 && startPos < originalText.length());

        return insertOnFirstLine;
    }
    /**
     * Plain first-match search returning the start index of target in array, or -1. It returns -1
     * when target is longer than array and 0 when target is empty.
     */
    public int indexOf(byte[] array, byte[] target) {
        outer:
        for (int i = 0; i < array.length - target.length + 1; i++) {
            for (int j = 0; j < target.length; j++) {
                if (array[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
    /**
     * height is the absolute yPos reached after a call; finished is true once no pending bytes
     * remain.
     */
    public static class generatePayloadResult {
        public int height;
        public boolean finished;
    }
    public enum Alignment {
        Left,
        Center,
        Right;
        public static Alignment[] getAll() {
            return new Alignment[]{ Left, Center, Right };
        }
    }
    /**
     * Markers that processNextCommand_internal looks for as literal substrings in each line,
     * beginning with the CR LF pair.
     */
    public String[] tags = {"\r\n","<printimagedefinednormal>","<printimagedefineddwidth>","<printimagedefineddheight>","<printimagedefineddouble>","<colorred>","<colorblack>","<inverted>","<noinverted>",
            "<alignleft>","<aligncenter>","<alignright>","<charsizefontlarge>","<charsizefontsmall>","<charsizenormalwidth>","<charsizedoublewidth>","<charsizenormalheight>","<charsizedoubleheight>","<leftmargin value=","<rawdata>","<printqrcode>","<printbarcode>","<printbitmap>"};
    public Paint normalPaint = new Paint();
    public Paint boldPaint = new Paint();
    public Canvas canvas;
    public int startLine;

    /**
     * The style fields from here on persist between lines. A marker changes them for its own line
     * and for every later line until another marker changes them again.
     */
    public Alignment alignment;
    public float charSize;
    public boolean doubleWidth;
    public boolean doubleHeight;
    public int color = Color.BLACK;
    public boolean inverted;

    /**
     * Set when a line turns inversion off; once that line has been handled, inverted is cleared
     * and this flag is reset.
     */
    public boolean resetInverted = false;
    /**
     * Renders one line into a bitmap pageWidth wide and as tall as the font's ascent plus descent.
     * Only textSize equal to largeCharSize or smallCharSize picks a size; any other value leaves
     * the size at 0. Plain text uses the base size. Double width keeps the base size but stretches
     * glyphs by the compress ratio. Bold with double width uses boldSize times ratio. Bold alone
     * uses the same size but squeezes glyphs by 1/ratio.
     */
    public Bitmap textAsBitmap(String text,
                               float textSize,
                               int textColor,
                               Paint.Align align,
                               boolean doubleWidth,
                               boolean boldWidth,
                               boolean inverted,
                               boolean doubleSize) {
        Paint paint = new Paint();
        paint.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG);

        if (boldWidth==false) {
            paint.setTypeface(Typeface.MONOSPACE);
        }
        else {
            paint.setTypeface(Typeface.create(Typeface.MONOSPACE,Typeface.BOLD));
        }

        float finalFontSize = 0f;

        if (textSize==largeCharSize)
            finalFontSize = largeBaseSize;

        if (textSize==smallCharSize)
            finalFontSize = smallBaseSize;


        if (boldWidth==false && doubleWidth==false) {
            paint.setTextSize(finalFontSize);
        }

        if (boldWidth==true && doubleWidth==true) {
            if (textSize==largeCharSize)
                finalFontSize = largeBoldSize * largeCompressRatio;

            if (textSize==smallCharSize)
                finalFontSize = smallBoldSize * smallCompressRatio;

            paint.setTextSize(finalFontSize);
        }

        if (boldWidth==false && doubleWidth==true) {
            if (textSize==largeCharSize)
                paint.setTextScaleX(largeCompressRatio);

            if (textSize==smallCharSize)
                paint.setTextScaleX(smallCompressRatio);

            paint.setTextSize(finalFontSize);
        }

        if (boldWidth==true && doubleWidth==false) {
            if (textSize == largeCharSize)
                finalFontSize = largeBoldSize * largeCompressRatio;

            if (textSize == smallCharSize)
                finalFontSize = smallBoldSize * smallCompressRatio;

            if (textSize==largeCharSize)
                paint.setTextScaleX(1/largeCompressRatio);

            if (textSize==smallCharSize)
                paint.setTextScaleX(1/smallCompressRatio);

            paint.setTextSize(finalFontSize);
        }

        // Inverted text is drawn white over the black rectangle painted further down.
        if (inverted==false) {
            paint.setColor(textColor);
        }
        else {
            paint.setColor(Color.WHITE);
        }

        float baseline = -paint.ascent(); // ascent() is negative
        int width = pageWidth;
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        // Alignment uses the width of the whole text, while the loop below advances run by run
        // with the same 0.5 padding per run.
        float textWidth = paint.measureText(text) + 0.5f;
        float startPosition = 0;

        switch (align) {
            case LEFT:
                startPosition = 0;
                break;
            case RIGHT:
                startPosition = width - textWidth;
                break;
            case CENTER:
                startPosition = (width / 2) - (textWidth / 2);
                break;
        }

        if (inverted==true) {
            Paint rectPaint = new Paint();
            rectPaint.setColor(Color.BLACK);
            canvas.drawRect(
                    new Rect(0, 0, width, height),
                    rectPaint);
        }

        ArrayList<String> dat = splitSpaces(text);
        for (String sdat : dat) {
            canvas.drawText(sdat, startPosition, baseline, paint);
            startPosition = startPosition + paint.measureText(sdat) + 0.5f;
        }

        return image;
    }

    /**
     * Command bytes not yet consumed; processNextCommand removes one line from the front on each
     * call.
     */
    public byte[] pending;

    public boolean isEnded() {
        if (this.pending==null) return true;
        return this.pending.length<=0;
    }
    /**
     * Takes the bytes before the first CR LF as one line, decoded with the platform default
     * charset, and drops that line and its separator from pending. Example: "AB\r\nC" yields "AB"
     * and leaves "C". When no CR LF is found, the whole buffer becomes the line and pending is
     * emptied.
     */
    public void processNextCommand() {

        String request = "";
        int endPos = indexOf(this.pending, new byte[]{13,10});

        try {
            if (endPos>=0)
                request = new String (Arrays.copyOfRange(pending, 0, endPos));
            else
                request = new String (pending);
        }
        catch (Exception e) {
            request = "";
            e.printStackTrace();
        }

        if (endPos>=0)
            if (endPos<pending.length-1)
                this.pending = Arrays.copyOfRange(pending, endPos+2, pending.length);
            else
                this.pending = new byte[]{};
        else
            this.pending = new byte[]{};

        processNextCommand_internal(request);
    }
    public void processNextCommand_internal(String line_) {
        String line = line_;

        // An empty line still advances yPos by the blank-line height of 10.
        if (pBasics.isNotNullAndEmpty(line)==false) {
            normalPaint.setColor(Color.BLACK);
            this.yPos = yPos + drawWrappedText("", canvas, 0, yPos, 0, normalPaint, Paint.Align.LEFT);
            return;
        }

        if (pBasics.isEquals("\r\n",line)) {
            normalPaint.setColor(Color.BLACK);
            this.yPos = yPos + drawWrappedText("", canvas, 0, yPos, 0, normalPaint, Paint.Align.LEFT);
            return;
        }

        // Lines carrying any printimagedefined marker are consumed here without drawing anything
        // or moving yPos.
        if (line.contains("<printimagedefinednormal>")) {
            line.replace("<printimagedefinednormal>","");
            return;
        }

        if (line.contains("<printimagedefineddwidth>")) {
            line.replace("<printimagedefineddwidth>","");
            return;
        }

        if (line.contains("<printimagedefineddheight>")) {
            line.replace("<printimagedefineddheight>","");
            return;
        }

        if (line.contains("<printimagedefineddouble>")) {
            line.replace("<printimagedefineddouble>","");
            return;
        }

        // Markers first change these copies, which are written back only for text lines. Bitmap,
        // QR code and barcode lines return earlier, so their style markers are dropped, except
        // inversion, which is also written straight to the fields.
        Alignment tempAlignment = this.alignment;
        float tempCharSize = this.charSize;
        boolean tempDoubleWidth = this.doubleWidth;
        boolean tempDoubleHeight = this.doubleHeight;
        int tempColor = this.color;
        boolean tempInverted = this.inverted;

        // When both colour markers appear, black wins because it is checked second; alignment and
        // size markers resolve the same way, so the later check wins.
        if (line.contains("<colorred>")) {
            line = line.replace("<colorred>","");
            tempColor = Color.RED;
        }
        if (line.contains("<colorblack>")) {
            line = line.replace("<colorblack>","");
            tempColor = Color.BLACK;
        }

        // When both inversion markers share a line, the one that appears later in the text wins.
        // Example: "<noinverted>X<inverted>" leaves the line inverted. Both markers are removed
        // here, so the single-marker checks below do not fire again.
        if (line.contains("<inverted>") && line.contains("<noinverted>")) {
            if (line.indexOf("<inverted>")>=line.indexOf("<noinverted>")) {
                tempInverted = true;
                this.inverted = true;
                this.resetInverted = false;
            }
            else {
                this.inverted = false;
                this.resetInverted = true;
                tempInverted = false;
            }
            line = line.replace("<inverted>","");
            line = line.replace("<noinverted>","");
        }

        if (line.contains("<inverted>")) {
            line = line.replace("<inverted>","");
            tempInverted = true;
            this.inverted = true;
            this.resetInverted = false;
        }
        if (line.contains("<noinverted>")) {
            line = line.replace("<noinverted>","");
            tempInverted = false;
            this.inverted = false;
            this.resetInverted = true;
        }

        if (line.contains("<alignleft>")) {
            line = line.replace("<alignleft>","");
            tempAlignment = Alignment.Left;
        }
        if (line.contains("<aligncenter>")) {
            line = line.replace("<aligncenter>","");
            tempAlignment = Alignment.Center;
        }
        if (line.contains("<alignright>")) {
            line = line.replace("<alignright>","");
            tempAlignment = Alignment.Right;
        }

        if (line.contains("<charsizefontlarge>")) {
            line = line.replace("<charsizefontlarge>","");
            tempCharSize = largeCharSize;
        }
        if (line.contains("<charsizefontsmall>")) {
            line = line.replace("<charsizefontsmall>","");
            tempCharSize = smallCharSize;
        }

        if (line.contains("<charsizenormalwidth>")) {
            line = line.replace("<charsizenormalwidth>","");
            tempDoubleWidth = false;
        }

        if (line.contains("<charsizedoublewidth>")) {
            line = line.replace("<charsizedoublewidth>","");
            tempDoubleWidth = true;
        }

        if (line.contains("<charsizenormalheight>")) {
            line = line.replace("<charsizenormalheight>","");
            tempDoubleHeight = false;
        }

        if (line.contains("<charsizedoubleheight>")) {
            line = line.replace("<charsizedoubleheight>","");
            tempDoubleHeight = true;
        }

        // Removes the whole marker, from its 18-character prefix up to the first '>' after it. If
        // no '>' follows, the marker stays in the line.
        if (line.contains("<leftmargin value=")) {
            int sindex = line.indexOf("<leftmargin value=");
            int eindex = sindex+18;
            while (eindex<line.length()) {
                if (pBasics.isEquals(">",line.substring(eindex,eindex+1))) {
                    String value = line.substring(sindex, eindex+1);
                    line = line.replace(value,"");
                    break;
                }
                eindex++;
            }
        }

        // A line with a rawdata marker ends processing here, without drawing or moving yPos.
        if (line.contains("<rawdata>")) {
            int sindex = line.indexOf("</rawdata>");
            byte[] data = (sindex < 0) ? new byte[0] : Arrays.copyOfRange(line.getBytes(),9,sindex);
            return;
        }

        // 13 and 14 are the lengths of the opening and closing printbitmap tags; the payload
        // between them is a hex string.
        if (line.contains("<printbitmap>")) {
            int sindex = line.indexOf("<printbitmap>")+13;
            int eindex = line.indexOf("</printbitmap>");
            String value = line.substring(sindex,eindex);
            line = line.substring(eindex+14);
            // The hex text decodes to Base64 text, which decodes to the image bytes. If
            // BitmapFactory cannot decode them, it returns null and drawBitmapLine adds 0.
            byte[] byteArray= Base64.decode(pBasics.fromHexString(value).getBytes(), 0);
            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

            // Exceptions thrown while drawing are swallowed, so a failed image leaves yPos where
            // it was.
            try {
                this.yPos = yPos + drawBitmapLine(bitmap, canvas, yPos,this.startLine);
            }
            catch (Exception v) {
                v=null;
            }
            return;
        }

        if (line.contains("<printqrcode>")) {
            int sindex = line.indexOf("</printqrcode>");
            // Assumes the line begins with the 13-character opening tag; the text between the tags
            // is encoded as a 100 by 100 QR code.
            byte[] data = line.substring(13,sindex).getBytes();
            line = line.substring(sindex+14);
            String value = new String(data);
            MultiFormatWriter writer = new MultiFormatWriter();
            Bitmap bitmap;
            try {
                BitMatrix bm = writer.encode(value, BarcodeFormat.QR_CODE, 100, 100);
                BarcodeEncoder encoder = new BarcodeEncoder();
                bitmap = encoder.createBitmap(bm);
            } catch (WriterException v) {
                return;
            } catch (IllegalArgumentException v) {
                return;
            }
            try {
                this.yPos = yPos + drawBitmapLine(bitmap, canvas, yPos,this.startLine);
            }
            catch (Exception v) {
                v=null;
            }
            return;
        }

        if (line.contains("<printbarcode>")) {
            int sindex = line.indexOf("</printbarcode>");
            // 14 and 15 are the lengths of the opening and closing printbarcode tags; the bytes
            // between them are JSON for CodeBarClass.
            byte[] data = Arrays.copyOfRange(line.getBytes(),14,sindex);
            line = line.substring(sindex+15);
            CodeBarClass codebar = (CodeBarClass) JsonDeserializer.fromJson(new String(data), CodeBarClass.class);

            MultiFormatWriter writer = new MultiFormatWriter();
            Bitmap bitmap;
            try {
                BarcodeEncoder encoder = new BarcodeEncoder();
                // codeValue is turned into a String and encoded as a 100 by 100 QR code.
                bitmap = encoder.encodeBitmap(new String(codebar.codeValue), BarcodeFormat.QR_CODE, 100, 100);
            } catch (WriterException v) {
                return;
            } catch (IllegalArgumentException v) {
                return;
            }
            try {
                this.yPos = yPos + drawBitmapLine(bitmap, canvas, yPos,this.startLine);
            }
            catch (Exception v) {
                v=null;
            }
            return;
        }

        // Only text lines reach this point, so only they commit the marker changes to the
        // persistent style.
        this.alignment = tempAlignment;
        this.charSize = tempCharSize;
        this.doubleHeight = tempDoubleHeight;
        this.doubleWidth = tempDoubleWidth;
        this.color = tempColor;
        this.inverted = tempInverted;

        // A line made only of markers draws nothing and counts as a blank line of height 10.
        if (pBasics.isNotNullAndEmpty(line)==false) {
            if (this.resetInverted==true) {
                this.inverted=false;
                this.resetInverted = false;
            }
            normalPaint.setColor(Color.BLACK);
            this.yPos = yPos + drawWrappedText("", canvas, 0, yPos, 0, normalPaint, Paint.Align.LEFT);
            return;
        }


        Paint.Align textAlignment = Paint.Align.LEFT;

        switch (alignment) {
            case Left:
                textAlignment = Paint.Align.LEFT;
                break;
            case Right:
                textAlignment = Paint.Align.RIGHT;
                break;
            case Center:
                textAlignment = Paint.Align.CENTER;
                break;
        }

        String pText = line;

        // Both paints draw at size 7; the bold paint is chosen when doubleWidth or doubleHeight is
        // set.
        normalPaint.setTextSize(7);
        boldPaint.setTextSize(7);

        if (inverted) {
            Paint rectPaint = new Paint();
            rectPaint.setColor(Color.BLACK);
            normalPaint.setColor(Color.TRANSPARENT);
            boldPaint.setColor(Color.TRANSPARENT);
            // This first pass uses transparent paint only to learn the height the wrapped text
            // will take. The black band is then sized to cover exactly that height before the
            // white text is drawn on top.
            int bandHeight = drawWrappedText(pText, canvas, 0, yPos, this.startLine, (this.doubleWidth || this.doubleHeight) ? boldPaint : normalPaint, textAlignment);
            // The band top is taken relative to the current page, matching the coordinates
            // drawWrappedText uses.
            float bandTop = yPos - this.startLine * this.pageHeight;
            canvas.drawRect(0, bandTop, this.pageWidth, bandTop + bandHeight, rectPaint);
            normalPaint.setColor(Color.WHITE);
            boldPaint.setColor(Color.WHITE);
            if (this.doubleWidth || this.doubleHeight)
                this.yPos = yPos + drawWrappedText(pText, canvas, 0, yPos, this.startLine, boldPaint, textAlignment);
            else
                this.yPos = yPos + drawWrappedText(pText, canvas, 0, yPos, this.startLine, normalPaint, textAlignment);
        }
        else {
            normalPaint.setColor(this.color);
            boldPaint.setColor(this.color);
            if (this.doubleWidth || this.doubleHeight)
                this.yPos = yPos + drawWrappedText(pText, canvas, 0, yPos, this.startLine, boldPaint, textAlignment);
            else
                this.yPos = yPos + drawWrappedText(pText, canvas, 0, yPos, this.startLine, normalPaint, textAlignment);
        }
        if (this.resetInverted==true) {
            this.inverted=false;
            this.resetInverted = false;
        }
    }
    /**
     * Takes a copy of the bytes, so later changes to the caller's array do not affect processing;
     * null gives an empty buffer, which counts as ended.
     */
    public void setCommandToProcess(byte[] value) {
        if (value!=null)
            this.pending = value.clone();
        else
            this.pending = new byte[]{};
    }

    /**
     * Absolute vertical position across all pages; it is never reset here, so each call to
     * resumenCommandProcess continues from where the last stopped.
     */
    public int yPos;

    /**
     * Draws into _canvas the part of the stream that falls on page _startLine. Lines are processed
     * while data remains and yPos is still before the page end. With pageHeight 500 and _startLine
     * 1, the loop runs while yPos is below 1000. A null canvas processes nothing and only reports
     * the current state.
     */
    public generatePayloadResult resumenCommandProcess(Canvas _canvas,int _startLine) {
        this.canvas = _canvas;
        this.startLine = _startLine;

        this.normalPaint.setTypeface(Typeface.MONOSPACE);
        this.boldPaint.setTypeface(Typeface.create(Typeface.MONOSPACE,Typeface.BOLD));

        if (this.canvas!=null) {
            while (isEnded() == false && this.yPos < (this.startLine + 1) * this.pageHeight) {
                processNextCommand();
            }
        }

        generatePayloadResult rval = new generatePayloadResult();
        rval.height = this.yPos;
        rval.finished = isEnded();

        return rval;
    }

    /**
     * Target type for the JSON inside a printbarcode marker.
     */
    public static class CodeBarClass {
        public byte[] codeValue;
        public int codeType;
        public int codeHeight;
    }
}
