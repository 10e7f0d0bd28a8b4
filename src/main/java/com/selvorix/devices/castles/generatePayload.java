/*
 * Turns a byte stream of CRLF-separated lines, marked up with angle-bracket tags, into
 * PrintPayload elements. setCommandToProcess copies the bytes and calls processNextCommand until
 * none remain. Each call cuts one line off and hands it to processNextCommand_internal, which
 * strips formatting tags, renders QR codes, barcodes and embedded images, and appends the rest as
 * text or as a rendered bitmap, depending on asBitmap. Alignment, size, color, inversion and
 * doubling live in fields, so a tag also affects the lines after it. The constructor runs
 * measureFonts so that textAsBitmap can map the two nominal sizes to pixel sizes that fill the
 * printer width.
 */
package com.selvorix.devices.castles;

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

import java.util.ArrayList;
import java.util.Arrays;

import com.selvorix.base.common.JsonDeserializer;
public class generatePayload {
    /**
     * Pixel width of a rendered line; measureFonts fits font sizes to it, and textAsBitmap makes
     * every bitmap exactly this wide.
     */
    public int width = 0;
    public pEnum.PrinterWidth printerWidth = pEnum.PrinterWidth.mm80;
    public TextAlign alignment;
    /**
     * largeFontSize and smallFontSize act as keys: textAsBitmap compares its textSize to them with
     * == to choose a measured size, so any other value gets none of the measured sizes.
     */
    public Float largeFontSize = 20.0F;
    public float charSize;
    public Float smallFontSize = 16.0F;
    public Float largeNormalSize = null, smallNormalSize = null;
    public Float largeBoldSize = null, smallBoldSize = null;
    /**
     * Ratio of the size that fits sampleSmallWide columns to the size that fits sampleNormalWide
     * columns. Because monospace width grows with size, for mm57 it is about 31 / 16 ≈ 1.94, which
     * makes glyphs roughly twice as wide.
     */
    public Float wideScale = null;
    /**
     * Same kind of ratio for the small font: the size fitting sampleNormalTall columns over the
     * size fitting sampleSmallTall columns, about 41 / 20 ≈ 2.05 for mm57.
     */
    public Float tallScale = null;
    public boolean doubleWidth = false;
    public boolean doubleHeight = false;
    public int color = Color.BLACK;
    public boolean inverted = false;
    /**
     * Set by a <noinverted> tag; once the next text or blank line is emitted, both it and inverted
     * are cleared.
     */
    public boolean noInverted = false;
    /**
     * Bytes not yet parsed; processNextCommand removes one line from the front per call, and an
     * empty array ends parsing.
     */
    public byte[] data;
    public String[] markers = new String[] { "\r\n",
            "<printimagedefinednormal>", "<printimagedefineddwidth>", "<printimagedefineddheight>", "<printimagedefineddouble>",
            "<colorred>", "<colorblack>",
            "<inverted>", "<noinverted>",
            "<alignleft>", "<aligncenter>", "<alignright>",
            "<charsizefontlarge>", "<charsizefontsmall>",
            "<charsizenormalwidth>", "<charsizedoublewidth>",
            "<charsizenormalheight>", "<charsizedoubleheight>",
            "<leftmargin value=", "<rawdata>",
            "<printqrcode>", "<printbarcode>", "<printbitmap>"
    };

    public boolean asBitmap;

    /**
     * Builds a probe string of size 'Z' characters for width fitting; zero or a negative size
     * gives an empty string.
     */
    public final String makeSampleText(int size) {
        String sample = "";
        while (sample.length() < size) {
            sample += "Z";
        }
        return sample;
    }

    public final void measureFonts() {
        String sampleText;
        int sampleNormalWide = 0;
        int sampleNormalTall = 0;
        int sampleSmallWide = 0;
        int sampleSmallTall = 0;

        // Column counts per paper type, giving how many monospace characters of each kind must
        // fill width. A PrinterWidth that matches no case leaves them at 0, so every probe is
        // empty and fitTextSize returns its default of 10.
        switch (printerWidth) {
            case mm80:
                sampleNormalWide = 40;
                sampleNormalTall = 26;
                sampleSmallWide = 21;
                sampleSmallTall = 54;
                break;
            case mm57:
                sampleNormalWide = 31;
                sampleNormalTall = 20;
                sampleSmallWide = 16;
                sampleSmallTall = 41;
                break;
            case dotMatrix:
                sampleNormalWide = 33;
                sampleNormalTall = 19;
                sampleSmallWide = 16;
                sampleSmallTall = 39;
                break;
        }

        TextPaint myTextPaint;

        myTextPaint = new TextPaint();
        myTextPaint.setTypeface(Typeface.MONOSPACE);
        sampleText = makeSampleText(sampleNormalWide);
        myTextPaint.setTypeface(myTextPaint.getTypeface());
        // For mm57 this is the largest size at which 31 'Z' characters fit in width, giving 31
        // normal columns per line.
        largeNormalSize = fitTextSize(myTextPaint, sampleText, width);

        myTextPaint = new TextPaint();
        myTextPaint.setTypeface(Typeface.MONOSPACE);
        sampleText = makeSampleText(sampleSmallTall);
        myTextPaint.setTypeface(myTextPaint.getTypeface());
        // The small font is fitted to sampleSmallTall columns, which is 41 for mm57.
        smallNormalSize = fitTextSize(myTextPaint, sampleText, width);

        myTextPaint = new TextPaint();
        myTextPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        sampleText = makeSampleText(sampleNormalWide);
        myTextPaint.setTypeface(myTextPaint.getTypeface());
        // The bold sizes use the same column counts as the normal ones; textAsBitmap scales them
        // up for double-height text.
        largeBoldSize = fitTextSize(myTextPaint, sampleText, width);

        myTextPaint = new TextPaint();
        myTextPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        sampleText = makeSampleText(sampleSmallTall);
        myTextPaint.setTypeface(myTextPaint.getTypeface());
        smallBoldSize = fitTextSize(myTextPaint, sampleText, width);

        myTextPaint = new TextPaint();
        myTextPaint.setTypeface(Typeface.MONOSPACE);
        sampleText = makeSampleText(sampleSmallWide);
        myTextPaint.setTypeface(myTextPaint.getTypeface());
        // Divides by largeNormalSize from the first fit, so these ratios must be computed after
        // it; the same holds for smallNormalSize below.
        wideScale = fitTextSize(myTextPaint, sampleText, width) / largeNormalSize;

        myTextPaint = new TextPaint();
        myTextPaint.setTypeface(Typeface.MONOSPACE);
        sampleText = makeSampleText(sampleNormalTall);
        myTextPaint.setTypeface(myTextPaint.getTypeface());
        tallScale = fitTextSize(myTextPaint, sampleText, width) / smallNormalSize;
    }

    // Finds the largest text size (in 0.01 steps) at which the text still fits into the given width
    public final Float fitTextSize(TextPaint textPaint, String text, int width) {
        // A null paint returns 10 without measuring, and so do empty text and a non-positive width
        // below. For empty text the width loop would otherwise never stop, because the measured
        // width stays 0.
        if (textPaint == null) return 10f;

        // textAsBitmap sets the same flags on its paint, so measuring and drawing use matching
        // text rendering.
        textPaint.setFlags(Paint.FILTER_BITMAP_FLAG|Paint.LINEAR_TEXT_FLAG|Paint.SUBPIXEL_TEXT_FLAG);

        if ((pBasics.isNotNullAndEmpty(text) == false) || (width <= 0)) return 10f;

        float textAlpha = 0;
        float textSize = 0;
        float measureTextWidth = textAlpha;

        // Coarse pass: grows the size one unit at a time until the text reaches width, then steps
        // back one. If the text first reaches width at size 13, this leaves 12.
        while (measureTextWidth < width) {
            textSize = textSize + 1;
            textPaint.setTextSize(textSize);
            measureTextWidth = textPaint.measureText(text);
        }
        textSize = textSize - 1;
        textAlpha = textSize;
        // textSize is reused as the fine step of 0.01, and the width is reset so that the second
        // loop runs at least once.
        textSize = 1/100f;
        measureTextWidth = 0;

        // Fine pass from the coarse size upward in 0.01 steps. Undoing the last step gives the
        // largest tried size whose text stays narrower than width, for example 12.47 if 12.48
        // reaches it.
        while (measureTextWidth < width) {
            textAlpha = textAlpha + textSize;
            textPaint.setTextSize(textAlpha);
            measureTextWidth = textPaint.measureText(text);
        }
        textAlpha = textAlpha - textSize;

        return textAlpha;
    }

    public enum TextAlign {
        Left, Center, Right, ;

        public static TextAlign[] getAllAligns() {
            return new TextAlign[] {Left, Center, Right};
        }
    }

    public static class CodeBarClass {
        public byte[] codeValue;
        public int codeType;
        public int codeHeight;
    }

    /**
     * measureFonts reads width and printerWidth, so it must run after they are assigned. Text
     * starts left-aligned at the large size.
     */
    public generatePayload(int width, pEnum.PrinterWidth printerWidth, boolean asBitmap) {
        this.width = width;
        this.printerWidth = printerWidth;
        this.alignment = TextAlign.Left;
        this.charSize = largeFontSize;
        this.asBitmap = asBitmap;

        measureFonts();
    }
    /**
     * In bitmap mode the blank line is a centered space at the small size, using the current
     * double flags but never inverted. In text mode it is a " " text element.
     */
    public final void appendBlankLine() {
        if (asBitmap) {
            Bitmap aLine = textAsBitmap(" ", smallFontSize, Color.BLACK, toPaintAlign(TextAlign.Center), doubleWidth, doubleHeight, false, false);
            payload.append(aLine);
        } else {
            payload.appendEmptyLine();
        }
    }

    /**
     * Separates leading and trailing spaces from the rest: "  AB " gives ["  ", "AB", " "], and a
     * line of only spaces gives the spaces plus "". textAsBitmap draws the pieces one after
     * another, advancing by each piece's measured width.
     */
    public final ArrayList<String> splitLines(String input) {
        ArrayList<String> rvTxt = new ArrayList<>();

        String xoparly = "";
        String xoparlyDespues = "";
        while (input.indexOf(" ") == 0) {
            xoparly = xoparly + " ";
            input = input.substring(1);
        }
        if (pBasics.isNotNullAndEmpty(xoparly)) rvTxt.add(xoparly);
        if (input.length() > 0) {
            // Once the leading spaces are gone the first character is not a space, so this loop
            // stops before the string is empty.
            while (pBasics.isEquals(input.substring(input.length() - 1), " ")) {
                xoparlyDespues = xoparlyDespues + " ";
                input = input.substring(0, input.length() - 1);
            }
        }
        rvTxt.add(input);
        if (pBasics.isNotNullAndEmpty(xoparlyDespues)) rvTxt.add(xoparlyDespues);
        return rvTxt;
    }

    public final Paint.Align toPaintAlign(TextAlign align) {
        switch (align) {
            case Center: return Paint.Align.CENTER;
            case Left: return Paint.Align.LEFT;
            case Right: return Paint.Align.RIGHT;
        }
        return Paint.Align.CENTER;
    }

    /**
     * Returns the first index where pattern occurs in data, or -1. A pattern longer than data
     * makes the outer loop run zero times.
     */
    public int indexOf(byte[] data, byte[] pattern) {
        for (int i = 0; i < data.length - pattern.length + 1; i++) {
            boolean found = true;
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    found = false;
                    break;
                }
            }
            if (found) return i;
        }

        return -1;
    }

    public boolean isEnded() {
        if (data == null) return true;
        if (data.length <= 0) return true;
        return false;
    }

    /**
     * Cuts one CRLF-terminated line off data. For example, "AB\r\nCD" yields the line "AB" and
     * leaves "CD"; the next call takes "CD", which has no CRLF, and empties data, ending the loop
     * in setCommandToProcess.
     */
    public void processNextCommand() {
        int nextPos = indexOf(data, "\r\n".getBytes());

        String inputData;

        try {
            if (nextPos >= 0) {
                // Bytes are decoded with the platform default charset; any exception leaves an
                // empty line, which prints as a blank line.
                inputData = new String(Arrays.copyOfRange(data, 0, nextPos));
            } else {
                inputData = new String(data);
            }
        } catch (Exception ex) {
            inputData = "";
            ex.printStackTrace();
        }

        if (nextPos >= 0) {
            if (nextPos < (data.length) - 1) {
                // For "AB\r\n", nextPos is 2, and copying from 4 to 4 leaves an empty array.
                data = Arrays.copyOfRange(data, nextPos + 2, data.length);
            } else {
                data = new byte[0];
            }
        } else {
            data = new byte[0];
        }

        processNextCommand_internal(inputData);
    }

    public void processNextCommand_internal(String input) {
        // An empty line, such as the one between two consecutive CRLFs, becomes a blank line.
        if (pBasics.isNotNullAndEmpty(input) == false) {
            appendBlankLine();
        } else {
            if (pBasics.isEquals("\r\n", input)) {
                appendBlankLine();
            } else {
                // predefined images are not printed on this device
                if (input.contains("<printimagedefinednormal>")) {
                } else if (input.contains("<printimagedefineddwidth>")) {
                } else if (input.contains("<printimagedefineddheight>")) {
                } else if (input.contains("<printimagedefineddouble>")) {
                } else {
                    // Reached only when the line has no predefined-image tag; a line with one is
                    // skipped whole, including its other tags. The locals start from the current
                    // state and take this line's tags. Only the plain text branch copies them back
                    // to the fields, so tags on a code, image or raw data line are lost, except
                    // the inversion flags, which are written to the fields at once.
                    boolean localDoublewidth = this.doubleWidth;
                    boolean localDoubleheight = this.doubleHeight;
                    int localColor = this.color;
                    boolean localInverted = this.inverted;
                    TextAlign localAlignment = this.alignment;
                    float localCharsize = this.charSize;

                    String newInput = input;

                    if (input.contains("<colorred>")) {
                        newInput = newInput.replace("<colorred>", "");
                        localColor = Color.RED;
                    }
                    // When both color tags are on one line, black wins because it is checked last.
                    if (newInput.contains("<colorblack>")) {
                        newInput = newInput.replace("<colorblack>", "");
                        localColor = Color.BLACK;
                    }
                    // When both inversion tags are on one line, the later one wins: in
                    // "<noinverted>X<inverted>" the <inverted> index is larger, so the text is
                    // inverted.
                    if ((newInput.contains("<inverted>") && (newInput.contains("<noinverted>")))) {
                        if (newInput.indexOf("<inverted>") >= newInput.indexOf("<noinverted>")) {
                            this.inverted = true;
                            this.noInverted = false;
                            localInverted = true;
                        } else {
                            this.inverted = false;
                            this.noInverted = true;
                            localInverted = false;
                        }
                        newInput = newInput.replace("<inverted>", "");
                        newInput = newInput.replace("<noinverted>", "");
                    }
                    if (newInput.contains("<inverted>")) {
                        newInput = newInput.replace("<inverted>", "");
                        this.inverted = true;
                        this.noInverted = false;
                        localInverted = true;
                    }
                    if (newInput.contains("<noinverted>")) {
                        newInput = newInput.replace("<noinverted>", "");
                        this.inverted = false;
                        this.noInverted = true;
                        localInverted = false;
                    }

                    // Tags are checked in a fixed order, so when conflicting tags share a line the
                    // last one checked wins: right over center over left, small over large, and
                    // double over normal for both width and height.
                    if (newInput.contains("<alignleft>")) {
                        localAlignment = TextAlign.Left;
                        newInput = newInput.replace("<alignleft>", "");
                    }
                    if (newInput.contains("<aligncenter>")) {
                        localAlignment = TextAlign.Center;
                        newInput = newInput.replace("<aligncenter>", "");
                    }
                    if (newInput.contains("<alignright>")) {
                        localAlignment = TextAlign.Right;
                        newInput = newInput.replace("<alignright>", "");
                    }
                    if (newInput.contains("<charsizefontlarge>")) {
                        localCharsize = largeFontSize;
                        newInput = newInput.replace("<charsizefontlarge>", "");
                    }
                    if (newInput.contains("<charsizefontsmall>")) {
                        localCharsize = smallFontSize;
                        newInput = newInput.replace("<charsizefontsmall>", "");
                    }
                    if (newInput.contains("<charsizenormalwidth>")) {
                        newInput = newInput.replace("<charsizenormalwidth>", "");
                        localDoublewidth = false;
                    }
                    if (newInput.contains("<charsizedoublewidth>")) {
                        newInput = newInput.replace("<charsizedoublewidth>", "");
                        localDoublewidth = true;
                    }
                    if (newInput.contains("<charsizenormalheight>")) {
                        newInput = newInput.replace("<charsizenormalheight>", "");
                        localDoubleheight = false;
                    }
                    if (newInput.contains("<charsizedoubleheight>")) {
                        newInput = newInput.replace("<charsizedoubleheight>", "");
                        localDoubleheight = true;
                    }

                    // Removes the tag from "<leftmargin value=" through the next '>', for example
                    // "<leftmargin value=5>". If there is no closing '>', the tag text stays in
                    // the line.
                    if (newInput.contains("<leftmargin value=")) {
                        int posCmd = newInput.indexOf("<leftmargin value=");
                        int posValue = posCmd + "<leftmargin value=".length();
                        while (posValue < newInput.length()) {
                            if (pBasics.isEquals(">", newInput.substring(posValue, posValue + 1))) {
                                String tmpStr = newInput.substring(posCmd, posValue + 1);
                                newInput = newInput.replace(tmpStr, "");
                                break;
                            } else {
                                posValue++;
                            }
                        }
                    }

                    // The content is taken from an offset equal to the tag length, so this expects
                    // the line to start with <rawdata>. For example, "<rawdata>ABC</rawdata>"
                    // copies bytes 9 up to 12, which is "ABC". Without the closing tag the result
                    // is empty.
                    if (newInput.contains("<rawdata>")) {
                        int dwPosINI, dwPosFIN;
                        byte[] myBytes;
                        dwPosINI = "<rawdata>".length();
                        dwPosFIN = newInput.indexOf("</rawdata>");
                        // raw data is extracted but not sent to this printer
                        myBytes = (dwPosFIN < 0) ? new byte[0] : Arrays.copyOfRange(newInput.getBytes(), dwPosINI, dwPosFIN);
                    } else if (newInput.contains("<printbitmap>")) {
                        String bitmap, remanent;
                        int dwPosINI, dwPosFIN;
                        byte[] myBytes;
                        // The text between the tags goes through pBasics.fromHexString, the
                        // resulting string's bytes are Base64-decoded, and BitmapFactory decodes
                        // the image, which is appended centered. Without </printbitmap>, dwPosFIN
                        // is -1 and substring throws out of setCommandToProcess. Bytes that cannot
                        // be decoded make decodeByteArray return null.
                        dwPosINI = newInput.indexOf("<printbitmap>") + "<printbitmap>".length();
                        dwPosFIN = newInput.indexOf("</printbitmap>");
                        bitmap = newInput.substring(dwPosINI, dwPosFIN);
                        remanent = newInput.substring(dwPosFIN + "</printbitmap>".length());
                        myBytes = pBasics.fromHexString(bitmap).getBytes();
                        myBytes = Base64.decode(myBytes, Base64.DEFAULT);
                        Bitmap aLine = BitmapFactory.decodeByteArray(myBytes, 0, myBytes.length);
                        payload.append(aLine).align(PrintPayload.Alignment.Center);
                    } else if (newInput.contains("<printqrcode>")) {
                        byte[] myBytes;
                        String remanent;
                        int dwPosINI, dwPosFIN;
                        // As with rawdata, the content offset assumes the line starts with
                        // <printqrcode>. The value is encoded as a 200 x 200 QR bitmap and
                        // centered. Encoding errors drop the element, while a missing closing tag
                        // makes substring throw.
                        dwPosINI = "<printqrcode>".length();
                        dwPosFIN = newInput.indexOf("</printqrcode>");
                        myBytes = newInput.substring(dwPosINI, dwPosFIN).getBytes();
                        remanent = newInput.substring(dwPosFIN + "</printqrcode>".length());

                        try {
                            String codeValue = new String(myBytes);
                            MultiFormatWriter barCode = new MultiFormatWriter();
                            BitMatrix bitMatrix = barCode.encode(codeValue, BarcodeFormat.QR_CODE, 200, 200);
                            BarcodeEncoder barCodeEncoder = new BarcodeEncoder();
                            Bitmap aLine = barCodeEncoder.createBitmap(bitMatrix);
                            payload.append(aLine).align(PrintPayload.Alignment.Center);
                        } catch (WriterException ex) {
                            // the code could not be encoded, nothing is printed
                        } catch (IllegalArgumentException ex) {
                            // the code could not be encoded, nothing is printed
                        }
                    } else if (newInput.contains("<printbarcode>")) {
                        byte[] myBytes;
                        String remanent;
                        int dwPosINI, dwPosFIN;
                        dwPosINI = "<printbarcode>".length();
                        dwPosFIN = newInput.indexOf("</printbarcode>");
                        myBytes = Arrays.copyOfRange(newInput.getBytes(), dwPosINI, dwPosFIN);
                        remanent = newInput.substring(dwPosFIN + "</printbarcode>".length());
                        // The text between the tags is JSON for CodeBarClass. Its codeValue bytes
                        // become CODE_128 content 350 pixels wide and codeHeight pixels high,
                        // centered.
                        CodeBarClass codeBarClass = (CodeBarClass) JsonDeserializer.fromJson(new String(myBytes), CodeBarClass.class);

                        try {
                            MultiFormatWriter barCode = new MultiFormatWriter();
                            BitMatrix bitMatrix = barCode.encode(new String(codeBarClass.codeValue), BarcodeFormat.CODE_128, 350, codeBarClass.codeHeight);
                            BarcodeEncoder barCodeEncoder = new BarcodeEncoder();
                            Bitmap aLine = barCodeEncoder.createBitmap(bitMatrix);
                            payload.append(aLine).align(PrintPayload.Alignment.Center);
                        } catch (WriterException ex) {
                            // the code could not be encoded, nothing is printed
                        } catch (IllegalArgumentException ex) {
                            // the code could not be encoded, nothing is printed
                        }
                    } else {
                        // Committing the locals makes this line's tags persist for later lines;
                        // for example, "<aligncenter>" alone on a line centers everything after
                        // it.
                        alignment = localAlignment;
                        charSize = localCharsize;
                        doubleHeight = localDoubleheight;
                        doubleWidth = localDoublewidth;
                        color = localColor;
                        inverted = localInverted;

                        // A line that held only tags is now empty and prints as a blank line, with
                        // the new state already stored.
                        if (pBasics.isNotNullAndEmpty(newInput) == false) {
                            // noInverted applies to one line only: after that line is emitted,
                            // both flags are cleared.
                            if (noInverted) {
                                inverted = false;
                                noInverted = false;
                            }
                            appendBlankLine();
                        } else {
                            PrintPayload.Alignment alignment;

                            switch (localAlignment) {
                                case Center:
                                    alignment = PrintPayload.Alignment.Center;
                                    break;
                                case Right:
                                    alignment = PrintPayload.Alignment.Right;
                                    break;
                                case Left:
                                default:
                                    alignment = PrintPayload.Alignment.Left;
                                    break;
                            }

                            // In text mode only double width changes the element, making it Big;
                            // double height has no effect in text mode.
                            PrintPayload.FontStyle style = PrintPayload.FontStyle.Normal;
                            if (doubleWidth)
                                style = PrintPayload.FontStyle.Big;

                            if (asBitmap) {
                                // The parser only ever sets charSize to largeFontSize or
                                // smallFontSize, so textAsBitmap's == checks find a measured size.
                                Bitmap aLine = textAsBitmap(newInput, localCharsize, localColor, toPaintAlign(localAlignment), doubleWidth, doubleHeight, localInverted, false);
                                payload.append(aLine);
                            } else {
                                payload.append(newInput)
                                        .align(alignment)
                                        .fontStyle(style);
                            }

                            if (noInverted) {
                                inverted = false;
                                noInverted = false;
                            }
                        }
                    }
                }
            }
        }
    }

    public PrintPayload payload;

    /**
     * Works on a copy, so the caller's array is not changed; null input appends nothing.
     * Formatting fields are not reset, so reusing the instance carries the last line's state into
     * the next call.
     */
    public void setCommandToProcess(byte[] sData, PrintPayload payload) {
        if (sData != null) {
            data = sData.clone();
        } else {
            data = new byte[0];
        }
        this.payload = payload;

        // payload must be assigned before this loop, because every command appends to it.
        while (!isEnded())
            processNextCommand();
    }

    /**
     * Renders one line of text into a bitmap that is width pixels wide and as tall as the font's
     * ascent plus descent. The size, bold face and horizontal scale follow from textSize and the
     * double flags, using the values stored by measureFonts.
     */
    public Bitmap textAsBitmap(String text, float textSize, int textColor, Paint.Align alignment, boolean doubleWidth, boolean doubleHeight, boolean inverted, boolean avance) {
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG|Paint.LINEAR_TEXT_FLAG|Paint.SUBPIXEL_TEXT_FLAG);

        if (!doubleHeight) {
            paint.setTypeface(Typeface.MONOSPACE);
        } else {
            paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        }
        // Exact matches against the two nominal sizes choose the measured normal size; any other
        // size leaves 0.
        float scaledSize = 0;
        if (textSize == this.largeFontSize) {
            scaledSize = largeNormalSize;
        }
        if (textSize == this.smallFontSize) {
            scaledSize = smallNormalSize;
        }

        if ((!doubleHeight) && (!doubleWidth)) {
            paint.setTextSize(scaledSize);
        }

        // When both width and height are doubled, the bold size is multiplied by the scale. For
        // mm57 large text this goes from 31 columns to about 16, and the text grows taller by the
        // same factor.
        if ((doubleWidth) && (doubleHeight)) {
            if (textSize == this.largeFontSize) {
                scaledSize = largeBoldSize;
                scaledSize = scaledSize * wideScale;
            }
            if (textSize == this.smallFontSize) {
                scaledSize = smallBoldSize;
                scaledSize = scaledSize * tallScale;
            }
            paint.setTextSize(scaledSize);
        }
        // With double width only, the normal size is kept for height and the glyphs are stretched
        // horizontally by the scale, so about half as many fit on a line.
        if ((!doubleHeight) && (doubleWidth)) {
            if (textSize == this.largeFontSize) paint.setTextScaleX(wideScale);
            if (textSize == this.smallFontSize) paint.setTextScaleX(tallScale);
            paint.setTextSize(scaledSize);
        }
        // With double height only, the bold size grows by the scale, and a horizontal scale of 1 /
        // scale shrinks the glyphs back to about normal width. The text is taller but keeps the
        // normal number of columns.
        if ((doubleHeight) && (!doubleWidth)) {
            if (textSize == this.largeFontSize) {
                scaledSize = largeBoldSize * wideScale;
            }
            if (textSize == this.smallFontSize) {
                scaledSize = smallBoldSize * tallScale;
            }
            if (textSize == this.largeFontSize) paint.setTextScaleX(1/ wideScale);
            if (textSize == this.smallFontSize) paint.setTextScaleX(1/tallScale);
            paint.setTextSize(scaledSize);
        }

        // Inverted text is white, drawn over the black rectangle that is filled below.
        if (!inverted) {
            paint.setColor(textColor);
        } else {
            paint.setColor(Color.WHITE);
        }

        float widthPaint = 0;
        float baseline = -paint.ascent(); // ascent() is negative
        int width = this.width;
        // widthPaint is 0, so there is no padding: the text starts at the top with its baseline at
        // the ascent, and the height is truncated to whole pixels.
        int height = (int) (baseline + paint.descent() + widthPaint);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        float left = widthPaint;

        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);

        float widthText = paint.measureText(text) + 0.5f;

        float mitadAncho;

        // The left offset is 0 for LEFT. For CENTER it is half the width minus half the text; for
        // example, width 384 and text 100.5 wide give 192 - 50.25 = 141.75. For RIGHT it is the
        // width minus the text, which goes negative when the text is wider than the line.
        switch (alignment) {
            case CENTER:
                mitadAncho = this.width/2;
                widthText = widthText/2;
                left = mitadAncho - widthText;
                break;
            case LEFT:
                break;
            case RIGHT:
                left = this.width - widthText;
                break;
        }

        // The black fill covers the white background before any text is drawn.
        if (inverted) {
            Paint backPaint = new Paint();
            backPaint.setColor(Color.BLACK);
            Rect backRect = new Rect(0, 0, width, height);
            canvas.drawRect(backRect, backPaint);
        }

        ArrayList<String> rvTxt = splitLines(text);

        // Each piece from splitLines is drawn at the current left, and left then advances by that
        // piece's width plus 0.5, matching the 0.5 added to widthText above.
        for (int i = 0; i < rvTxt.size(); ++i) {
            canvas.drawText(rvTxt.get(i), left, baseline, paint);
            left = left + (paint.measureText(rvTxt.get(i)) + 0.5f);
        }

        return image;
    }
}
