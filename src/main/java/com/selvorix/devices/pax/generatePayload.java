/*
 * Turns a byte stream of tagged print commands into the elements of a PrintPayload, one line at a
 * time. setCommandToProcess copies the bytes and calls processNextCommand repeatedly; each call
 * cuts off the text up to the next CRLF and hands it to processNextCommand_internal. That method
 * strips formatting tags and updates the alignment, font, width, height, colour and inversion
 * state that fields carry across lines. It then appends either a text element or, when asBitmap is
 * set, a bitmap drawn by textAsBitmap. Bitmap rendering relies on the text sizes that the
 * constructor computes through calculateTextMetrics and measureTextSize.
 */
package com.selvorix.devices.pax;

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
     * Pixel width of every rendered line bitmap and the target width for each text-size
     * measurement; after changing it or printerWidth, calculateTextMetrics must run again.
     */
    public int width = 0;
    public pEnum.PrinterWidth printerWidth = pEnum.PrinterWidth.mm80;

    /**
     * Font sizes set by calculateTextMetrics at which a given count of monospace characters spans
     * width; the Large pair uses the bold face.
     */
    public Float textWidthLarge;
    public Float textWidthSmall;
    public Float textHeightLarge;
    public Float textHeightSmall;

    /**
     * Ratios set by calculateTextMetrics, used to widen glyphs for double width or to narrow them
     * back for double height.
     */
    public Float widthScaleLarge;
    public Float widthScaleSmall;

    /**
     * textAsBitmap compares a requested size against these two values with ==, so any other value
     * leaves the drawing size at zero.
     */
    public Float largeFontSize = 20F;
    public Float smallFontSize=16F;

    public TextAlign alignment = TextAlign.Left;
    /**
     * Starts from largeFontSize, which works because that field is declared and initialised above
     * this one.
     */
    public float fontSize=largeFontSize;
    public boolean doubleWidth = false;
    public boolean doubleHeight = false;
    public int color = Color.BLACK;
    public boolean inverted = false;
    /**
     * Set by a noinverted tag; once the next line is emitted, it clears itself and forces inverted
     * off.
     */
    public boolean invertPending = false;
    /**
     * When true, each text line becomes a bitmap drawn here; when false, it becomes a text element
     * for the printer to format.
     */
    public boolean asBitmap=false;
    /**
     * Target of every append; it must be set before any line is processed, as setCommandToProcess
     * does.
     */
    public PrintPayload payload;


    public String[] commandTags = new String[] {
            "\r\n", //0contentNewLine
            "<printimagedefinednormal>", //1printImageDefinedNormal
            "<printimagedefineddwidth>",
            "<printimagedefineddheight>", //3
            "<printimagedefineddouble>", //4
            "<colorred>", //5
            "<colorblack>", //6
            "<inverted>", //7
            "<noinverted>", //8
            "<alignleft>", //9
            "<aligncenter>", //10
            "<alignright>", //11
            "<charsizefontlarge>", //12
            "<charsizefontsmall>", //13
            "<charsizenormalwidth>", //14
            "<charsizedoublewidth>", //15
            "<charsizenormalheight>", //16
            "<charsizedoubleheight>", //17
            "<leftmargin value=", //18
            "<rawdata>", //19
            "<printqrcode>", //20
            "<printbarcode>", //21
            "<printbitmap>", //22
    };

    public enum TextAlign {
        Left,
        Center,
        Right
    }

    /**
     * Returns length 'Z' characters, or an empty string when length is zero or less; callers
     * measure its width.
     */
    public final String padString(int length)  {
        String value = "";
        while (value.length()<length) {
            value=value + "Z";
        }
        return value;
    }

    /**
     * Anything other than Left or Right, including Center, maps to Paint.Align.CENTER.
     */
    public final Paint.Align toPaintAlign(TextAlign textAlign) {
        Paint.Align result = Paint.Align.CENTER;
        switch (textAlign) {
            case Left:result=Paint.Align.LEFT;break;
            case Right:result=Paint.Align.RIGHT;break;
        }
        return result;
    }

    /**
     * Shape of the JSON object carried inside a printbarcode tag: codeValue supplies the encoded
     * text and codeHeight the barcode height.
     */
    public static class CodeBarClass {
        public int codeType;
        public int codeHeight;
        public byte[] codeValue;
    }


    /**
     * Metrics are computed here, so textAsBitmap can be used as soon as the instance exists; the
     * starting state is left-aligned large text.
     */
    public generatePayload(int width, pEnum.PrinterWidth printerWidth, boolean asBitmap) {

        this.width = width;
        this.printerWidth=printerWidth;
        this.alignment=TextAlign.Left;
        this.fontSize=this.largeFontSize;
        this.asBitmap = asBitmap;

        calculateTextMetrics();
    }

    /**
     * For the chosen printer width, picks four character counts and uses measureTextSize to find
     * the font size at which that many monospace characters fill width.
     */
    public final void calculateTextMetrics() {

        int charsWidth = 0;
        int charsHeight = 0;
        int charsScaleLarge = 0;
        int charsScaleSmall = 0;

        switch (this.printerWidth) {
            case mm80 : {
                charsWidth = 40;
                charsHeight=54;
                charsScaleLarge=21;
                charsScaleSmall =26;
                break;
            }
            case mm57 : {
                charsWidth = 31;
                charsHeight=41;
                charsScaleLarge=16;
                charsScaleSmall = 20;
                break;
            }
            case dotMatrix : {
                charsWidth = 33;
                charsHeight=39;
                charsScaleLarge=16;
                charsScaleSmall = 19;
                break;
            }
        }

        // The small pair uses the regular face: textWidthSmall fits charsWidth characters and
        // textHeightSmall fits charsHeight characters across the same width, so textHeightSmall is
        // the smaller size whenever charsHeight is larger.
        TextPaint tpSmall = new TextPaint();
        tpSmall.setTypeface(Typeface.MONOSPACE);
        this.textWidthSmall =measureTextSize(tpSmall, this.padString(charsWidth), this.width);
        tpSmall.setTypeface(Typeface.MONOSPACE);
        this.textHeightSmall =measureTextSize(tpSmall, this.padString(charsHeight), this.width);

        TextPaint tpLarge = new TextPaint();
        tpLarge.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        this.textWidthLarge =measureTextSize(tpLarge, this.padString(charsWidth), this.width);
        tpLarge.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        this.textHeightLarge =measureTextSize(tpLarge, this.padString(charsHeight), this.width);

        // Monospace text width grows in proportion to size, so this ratio is about charsWidth
        // divided by charsScaleLarge: for mm80, roughly 40/21, near 1.9.
        float largeScaleXSize=0;
        TextPaint tpxLarge = new TextPaint();
        tpxLarge.setTypeface(Typeface.MONOSPACE);
        largeScaleXSize =measureTextSize(tpxLarge, this.padString(charsScaleLarge), this.width);
        this.widthScaleLarge=largeScaleXSize/this.textWidthSmall;

        float smallScaleXSize=0;
        TextPaint tpxSmall = new TextPaint();
        tpxSmall.setTypeface(Typeface.MONOSPACE);
        smallScaleXSize =measureTextSize(tpxSmall, this.padString(charsScaleSmall), this.width);
        // This ratio is taken against textHeightSmall instead, so for mm80 it is roughly 54/26,
        // near 2.1.
        this.widthScaleSmall=smallScaleXSize/this.textHeightSmall;
    }

    /**
     * Finds the largest size, to within 0.01, at which text measures less than maxWidth on tp;
     * with a null paint, empty text or a maxWidth of zero or less, it returns 10.
     */
    public final Float measureTextSize(TextPaint tp, String text, int maxWidth) {
        Float result = Float.valueOf(10);

        if (tp!=null) {
            tp.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG);

            if (pBasics.isNotNullAndEmpty(text) && maxWidth>0) {
                Float baseSize= Float.valueOf(0);
                Float currentSize = Float.valueOf(0);

                // Coarse pass: whole-number sizes rise until the text reaches maxWidth, so
                // baseSize ends as the first whole size that is too wide.
                while (currentSize< maxWidth) {
                    baseSize++;
                    tp.setTextSize(baseSize);
                    currentSize = tp.measureText(text);
                }

                float finalTextSize=baseSize.floatValue();

                float incrimentValue = 0.01f;

                // Fine pass: starting one whole size lower, the size rises by 0.01 until the text
                // is too wide again, and one step back gives the last size that still fit. For
                // example, if size 14 is the first too wide, the pass tries 13.01, 13.02 and so
                // on.
                finalTextSize = finalTextSize - 1f;
                currentSize=0f;
                while (currentSize< maxWidth) {
                    finalTextSize = finalTextSize + incrimentValue;
                    tp.setTextSize(finalTextSize);
                    currentSize = tp.measureText(text);
                }
                finalTextSize = finalTextSize - incrimentValue;
                result = finalTextSize;
            }
        }
        return result;
    }


    /**
     * In bitmap mode, a blank line is a bitmap of one space at the small size, so its height
     * follows the small font and the current double-height state.
     */
    public final void appendBlankLine() {
        if (this.asBitmap) {
            Bitmap bitmap = textAsBitmap(" ",this.smallFontSize, Color.BLACK, toPaintAlign(TextAlign.Center), this.doubleWidth,this.doubleHeight, false, false);
            this.payload.append(bitmap);
        } else {
            this.payload.appendEmptyLine();
        }
    }



    /**
     * Splits value into its run of leading spaces, the middle part and its run of trailing spaces.
     * Empty runs are left out, but the middle is always kept even when empty. Example: "  ab "
     * gives ["  ", "ab", " "], and "   " gives ["   ", ""].
     */
    public final ArrayList<String> splitLeadingTrailingSpaces(String value) {
        ArrayList<String> result = new ArrayList<>();
        String leadingSpaces = "";
        String trailingSpaces = "";
        while (value.indexOf(" ")==0) {
            leadingSpaces = leadingSpaces + " ";
            value=value.substring(1);
        }
        if (pBasics.isNotNullAndEmpty(leadingSpaces)) result.add(leadingSpaces);

        if (value.length()>0) {
            while (pBasics.isEquals(value.substring(value.length() - 1), " ")) {
                trailingSpaces = trailingSpaces + " ";
                value = value.substring(0, value.length() - 1);
            }
        }

        result.add(value);

        if (pBasics.isNotNullAndEmpty(trailingSpaces)) {
            result.add(trailingSpaces);
        }
        return result;
    }

    /**
     * Renders one line of text as a white bitmap that is width pixels wide and one text line high,
     * choosing the face, size and horizontal scale from the double-width and double-height flags.
     */
    public Bitmap textAsBitmap(String text, float textSize, int textColor, Paint.Align align, boolean doubleWidth, boolean doubleHeight, boolean isInverted, boolean printBlue) {
        Paint paint = new Paint();
        paint.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG);

        // Double height switches to the bold monospace face, the same face used to measure the
        // Large metrics.
        if (!doubleHeight) paint.setTypeface(Typeface.MONOSPACE);
        else paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));


        // the requested size only selects which measured size is used
        float scaledSize = 0;
        if (textSize== largeFontSize) scaledSize= this.textWidthSmall;
        if (textSize==smallFontSize) scaledSize=this.textHeightSmall;

        if (!doubleHeight && !doubleWidth) {
            paint.setTextSize(scaledSize);
        }
        // Both doubled: the enlarged size makes glyphs taller and wider together, so no horizontal
        // scale is applied.
        if (doubleHeight && doubleWidth) {
            if (textSize==largeFontSize) scaledSize=this.textWidthLarge*this.widthScaleLarge;
            if (textSize==smallFontSize) scaledSize=this.textHeightLarge*this.widthScaleSmall;


            paint.setTextSize(scaledSize);

        }

        // Double width only: the base size keeps the normal height while the scale factor
        // stretches glyphs sideways, about 1.9 times for large text on mm80.
        if (!doubleHeight && doubleWidth) {
            if (textSize==largeFontSize) paint.setTextScaleX(widthScaleLarge);
            if (textSize==smallFontSize) paint.setTextScaleX(widthScaleSmall);
            paint.setTextSize(scaledSize);
        }

        // Double height only: the size is enlarged as when both are doubled, then the inverse
        // scale narrows glyphs back toward normal width.
        if (doubleHeight && !doubleWidth) {
            if (textSize==largeFontSize) scaledSize=this.textWidthLarge*this.widthScaleLarge;
            if (textSize==smallFontSize) scaledSize=this.textHeightLarge*this.widthScaleSmall;
            if (textSize==largeFontSize) paint.setTextScaleX(1/widthScaleLarge);
            if (textSize==smallFontSize) paint.setTextScaleX(1/widthScaleSmall);
            paint.setTextSize(scaledSize);
        }

        // Inverted text is drawn in white over the black rectangle painted below.
        if (!isInverted) paint.setColor(textColor);
        else paint.setColor(Color.WHITE);

        // x,y = drawing coordinates
        // calculate x and y position where your text will be placed

        float baseline = -paint.ascent(); // ascent() is negative

        int bitmapWidth = width;
        // Ascent plus descent, truncated to whole pixels, makes the bitmap exactly one text line
        // tall.
        int bitmapHeight = (int) (baseline + paint.descent() + 0f);
        Bitmap image ;

        // create the bitmap
        image = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        // draw the colors
        canvas.drawColor(Color.WHITE);

        float x = 0;
        float y = baseline;

        String fText = text;
        // This width with a half-pixel allowance only positions centred or right-aligned text;
        // left alignment keeps x at 0.
        float textWidth = paint.measureText(fText) + 0.5f;

        switch (align) {
            case CENTER:
                // Integer division: for width 576, x starts at 288 and then moves left by half the
                // text width.
                x = this.width / 2;
                x = x - (textWidth/2);
                break;
            case RIGHT:
                x = this.width;
                x = x - textWidth;
                break;
        }

        // the rectangle behind the text
        if (isInverted) {
            Paint pinv=new Paint();
            pinv.setColor(Color.BLACK);
            canvas.drawRect(new Rect(0,0,bitmapWidth,bitmapHeight),pinv);
        }

        // Each segment is drawn on its own, with x advanced by its measured width plus half a
        // pixel, so runs of leading and trailing spaces still take up room around the middle text.
        ArrayList<String> splitedText = splitLeadingTrailingSpaces(fText);

        for (String text1 : splitedText) {
            canvas.drawText(text1, x, y, paint);
            x += paint.measureText(text1) + 0.5f;
        }

        return image;
    }

    /**
     * Naive search that returns the first index where target occurs in array, or -1. If target is
     * longer than array the loop never runs, and an empty target matches at 0.
     */
    public int indexOf(byte[] array, byte[] target) {
        restartSearch:
        for (int i = 0, len = array.length - target.length + 1; i < len; i++) {
            for (int j = 0; j < target.length; j++) {
                if (array[i + j] != target[j]) {
                    continue restartSearch;
                }
            }
            return i;
        }
        return -1;
    }

    public byte[] pendingBytes;
    /**
     * Null and empty both count as finished, which ends the loop in setCommandToProcess.
     */
    public boolean isEnded() {
        if (this.pendingBytes==null) return true;
        return this.pendingBytes.length<=0;
    }

    /**
     * Consumes one line from pendingBytes and processes it. For example, the bytes of "ab", CR,
     * LF, "cd" yield the command "ab" and leave "cd". Without a CRLF, the whole remainder becomes
     * the command and pendingBytes is emptied, so every call shrinks the buffer.
     */
    public void processNextCommand() {
        byte[] needle = {0x0d, 0x0a};
        String command = "";
        int indexNewLine = indexOf(this.pendingBytes,needle);
        try {
            // The bytes are decoded with the platform default charset that new String uses.
            if (indexNewLine >= 0) command = new String(Arrays.copyOfRange(this.pendingBytes, 0, indexNewLine));
            else command = new String(this.pendingBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Skips past the two CRLF bytes; a CRLF at the very end leaves an empty array.
        if (indexNewLine>=0) {
            if (indexNewLine<this.pendingBytes.length-1)
                this.pendingBytes = Arrays.copyOfRange(this.pendingBytes, indexNewLine + 2, this.pendingBytes.length);
            else
                this.pendingBytes = new byte[0];
        } else this.pendingBytes = new byte[0];
        processNextCommand_internal(command);
    }

    /**
     * Parses one line: tags change formatting, special tags emit an image or nothing, and any
     * remaining text becomes one payload element. An empty command emits a blank line.
     */
    public void processNextCommand_internal(String command) {
        if (!pBasics.isNotNullAndEmpty(command)) {this.appendBlankLine();return;}
        if (pBasics.isEquals("\r\n",command)) {this.appendBlankLine();return;}

        // A line holding any of the four image-definition tags produces no element and changes no
        // state.
        if (command.contains("<printimagedefinednormal>")) {
            command.replace("<printimagedefinednormal>", "");
            return;
        }
        if (command.contains("<printimagedefineddwidth>")) {
            command.replace("<printimagedefineddwidth>", "");
            return;
        }
        if (command.contains("<printimagedefineddheight>")) {
            command.replace("<printimagedefineddheight>", "");
            return;
        }
        if (command.contains("<printimagedefineddouble>")) {
            command.replace("<printimagedefineddouble>", "");
            return;
        }

        // Formatting tags update these copies, which are written back to the fields at the commit
        // step below. A line that returns earlier through printbitmap, printqrcode or printbarcode
        // therefore loses its colour, alignment, font and size tags.
        TextAlign tempAlign = this.alignment;
        float tempFontSize = this.fontSize;

        boolean tempDouble = this.doubleWidth;
        boolean tempDoubleHeight = this.doubleHeight;

        int tempColor = this.color;
        boolean tempInverted = this.inverted;

        if (command.contains("<colorred>")) {command = command.replace("<colorred>", "");tempColor=Color.RED; }
        if (command.contains("<colorblack>")) {command = command.replace("<colorblack>", "");tempColor=Color.BLACK; }

        // When both tags are present, the one appearing later wins: "<noinverted>x<inverted>"
        // turns inversion on, while "<inverted>x<noinverted>" turns it off and sets invertPending.
        // Both tags are then removed, so the single-tag checks below find nothing.
        if (command.contains("<inverted>") && command.contains("<noinverted>")) {
            int indexInv = command.indexOf("<inverted>");
            int indexNoInv = command.indexOf("<noinverted>");
            if (indexInv>=indexNoInv) {
                this.inverted=true;
                this.invertPending=false;
                tempInverted=true;
            } else {
                this.inverted=false;
                this.invertPending=true;
                tempInverted=false;
            }
            command = command.replace("<inverted>", "");
            command = command.replace("<noinverted>", "");
        }

        // Unlike the other tags, inversion writes to the fields at once, so it persists even when
        // the line returns early.
        if (command.contains("<inverted>")) {command = command.replace("<inverted>", "");this.inverted=true;this.invertPending=false;tempInverted=true; }
        if (command.contains("<noinverted>")) {command = command.replace("<noinverted>", "");this.inverted=false;this.invertPending=true;tempInverted=false; }

        // When several tags of one group appear, the last check wins: right over center over left,
        // small over large, and double over normal for both width and height.
        if (command.contains("<alignleft>")) {tempAlign=TextAlign.Left;command = command.replace("<alignleft>", "");}
        if (command.contains("<aligncenter>")) {tempAlign=TextAlign.Center;command = command.replace("<aligncenter>", "");}
        if (command.contains("<alignright>")) {tempAlign=TextAlign.Right;command = command.replace("<alignright>", "");}

        if (command.contains("<charsizefontlarge>")) {tempFontSize=largeFontSize;command = command.replace("<charsizefontlarge>", "");}
        if (command.contains("<charsizefontsmall>")) {tempFontSize=smallFontSize;command = command.replace("<charsizefontsmall>", "");}

        if (command.contains("<charsizenormalwidth>")) {tempDouble=false;command = command.replace("<charsizenormalwidth>", ""); }
        if (command.contains("<charsizedoublewidth>")) {tempDouble=true;command = command.replace("<charsizedoublewidth>", "");  }

        if (command.contains("<charsizenormalheight>")) {tempDoubleHeight=false;command = command.replace("<charsizenormalheight>", "");}
        if (command.contains("<charsizedoubleheight>")) {tempDoubleHeight=true;command = command.replace("<charsizedoubleheight>", "");}

        // Removes the whole tag, from its 18-character prefix through the first '>' after it; if
        // no '>' follows, the text is left as it is.
        if (command.contains("<leftmargin value=")) {
            int startIndex = command.indexOf("<leftmargin value=");
            int idx = startIndex+18;
            while (idx<command.length()) {
                if (pBasics.isEquals(">",command.substring(idx,idx+1))) {
                    command = command.replace(command.substring(startIndex,idx+1),"");
                    break;
                } else idx++;
            }
        }

        if (command.contains("<rawdata>")) {
            int endIndex = command.indexOf("</rawdata>");
            if (endIndex >= 0) Arrays.copyOfRange(command.getBytes(), 9, endIndex);
            return;
        }

        // Offsets 13 and 14 are the lengths of the opening and closing tags. The text between them
        // is converted by pBasics.fromHexString, Base64-decoded and decoded into a bitmap that is
        // appended centred. Any text after the closing tag is discarded.
        if (command.contains("<printbitmap>")) {
            int start = command.indexOf("<printbitmap>") + 13;
            int end = command.indexOf("</printbitmap>");
            String binary = command.substring(start,end);
            command = command.substring(end+14);

            String encoded =  pBasics.fromHexString(binary);
            byte[] decoded = Base64.decode(encoded.getBytes(),0);

            Bitmap bmp = BitmapFactory.decodeByteArray(decoded,0,decoded.length);

            this.payload.append(bmp).align(PrintPayload.Alignment.Center);
            return;
        }

        // Reads from index 13, the length of the opening tag, so the tag is expected at the start
        // of the line; the content is encoded as a centred 200 by 200 QR code.
        if (command.contains("<printqrcode>")) {
            int end = command.indexOf("</printqrcode>");
            byte[] binary = command.substring(13,end).getBytes();
            command = command.substring(end + 14);
            String value = new String(binary);
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                BitMatrix bitMatrix = multiFormatWriter.encode(value, BarcodeFormat.QR_CODE, 200, 200);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                this.payload.append(bitmap).align(PrintPayload.Alignment.Center);
            } catch (WriterException e) {
                // a code that cannot be encoded is not printed
            } catch (IllegalArgumentException e) {
                // a code that cannot be encoded is not printed
            }
            return;
        }

        // The content from byte 14 up to the closing tag is JSON for CodeBarClass; codeValue
        // becomes the text of a centred CODE_128 barcode, 350 wide and codeHeight tall.
        if (command.contains("<printbarcode>")) {
            int end = command.indexOf("</printbarcode>");
            byte[] binary = Arrays.copyOfRange(command.getBytes(),14,end);
            command = command.substring(end + 15);
            String value = new String(binary);

            CodeBarClass codeBar = (CodeBarClass) JsonDeserializer.fromJson(value,CodeBarClass.class);

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                BitMatrix bitMatrix = multiFormatWriter.encode(new String(codeBar.codeValue), BarcodeFormat.CODE_128, 350, codeBar.codeHeight);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                this.payload.append(bitmap).align(PrintPayload.Alignment.Center);
            } catch (WriterException e) {
                // a code that cannot be encoded is not printed
            } catch (IllegalArgumentException e) {
                // a code that cannot be encoded is not printed
            }

            return;
        }


        // Commit step: this line's formatting now persists for the lines that follow.
        this.alignment=tempAlign;
        this.fontSize=tempFontSize;
        this.doubleHeight=tempDoubleHeight;
        this.doubleWidth=tempDouble;
        this.color=tempColor;
        this.inverted=tempInverted;

        // A line made only of tags still advances the paper with a blank line, and it ends a
        // pending invert.
        if (!pBasics.isNotNullAndEmpty(command)) {
            if (this.invertPending) {this.inverted=false;this.invertPending=false;}
            this.appendBlankLine();
            return;
        }

        // Text mode passes the alignment to the element, and passes double width as the Big font
        // style.
        if (!this.asBitmap) {
            PrintPayload.Alignment payloadAlignment = PrintPayload.Alignment.Left;

            switch (tempAlign) {
                case Left:
                    payloadAlignment=PrintPayload.Alignment.Left;
                    break;
                case Right:
                    payloadAlignment=PrintPayload.Alignment.Right;
                    break;
                case Center:
                    payloadAlignment=PrintPayload.Alignment.Center;
                    break;
            }

            PrintPayload.FontStyle tempFStyle = PrintPayload.FontStyle.Normal;
            if (this.doubleWidth) tempFStyle=PrintPayload.FontStyle.Big;

            this.payload.append(command).align(payloadAlignment).fontStyle(tempFStyle);
        } else {
            // Bitmap mode passes every formatting value, including colour and inversion, to
            // textAsBitmap.
            Bitmap bitmap = textAsBitmap(command,tempFontSize, tempColor, toPaintAlign(tempAlign), this.doubleWidth, this.doubleHeight, tempInverted, false);
            this.payload.append(bitmap);
        }

        // A noinverted tag applies to this line, and inversion stays off afterwards.
        if (this.invertPending) {this.inverted=false;this.invertPending=false;}
    }

    /**
     * Entry point: copies data so that the caller's array is not consumed, treats null as empty,
     * attaches payload and processes lines until the buffer is empty. Formatting state is not
     * reset here, so it carries over between calls on the same instance.
     */
    public void setCommandToProcess(byte[] data, PrintPayload payload) {
        if (data!=null)
            this.pendingBytes = data.clone();
        else
            this.pendingBytes = new byte[0];
        this.payload = payload;

        while (!isEnded()) {
            processNextCommand();
        }
    }
}
