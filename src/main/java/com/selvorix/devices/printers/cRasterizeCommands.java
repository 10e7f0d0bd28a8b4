/*
 * Converts a byte stream of printer text with inline angle-bracket tags into bitmaps as wide as
 * the paper, and passes raw byte payloads and some tag strings on to the caller. Both
 * processNextCommand and processNextCommandGeneric consume the shared buffer commandToProcess and
 * the current text state (alignment, size, double width/height, color, inversion).
 * processNextCommand takes one CRLF-terminated line per call and strips every tag on it, while
 * processNextCommandGeneric advances one tag or one text run per call. Input is loaded with
 * setCommandToProcess, and isEnded reports true once the buffer is null or empty. Pixel font sizes
 * are fitted once in the constructor by measuring probe strings against paperWidth, and
 * textAsBitmap reuses them for every rendered line.
 */
package com.selvorix.devices.printers;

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
public class cRasterizeCommands {

    /**
     * Pending input. Both processing modes consume it from the front by replacing it with a
     * shorter copy, so it only shrinks between calls.
     */
    public byte [] commandToProcess;
    /**
     * Pixel width of every bitmap textAsBitmap creates and the target width that all font sizes
     * are fitted to.
     */
    public int paperWidth = 0;

    public pEnum.PrinterWidth printerWidth = pEnum.PrinterWidth.mm80;
    /**
     * These two values act as size selectors rather than pixel sizes: textAsBitmap compares the
     * requested size against them to choose one of the fitted sizes below, so currentFontSize must
     * equal one of them.
     */
    public Float largeFontSize = 20f;
    public Float smallFontSize = 16f;
    /**
     * Fitted pixel sizes for regular and bold monospace text, filled by computeFontSizes.
     */
    public Float normalLargeSize;
    public Float normalSmallSize;
    public Float boldLargeSize;
    public Float boldSmallSize;
    /**
     * Scale factors that widen (double width) or narrow (double height) glyphs, derived in
     * computeFontSizes from two different probe lengths.
     */
    public Float normalWidthRatio;
    public Float smallWidthRatio;
    public Alignment alignment = Alignment.Left;
    public float currentFontSize = largeFontSize;
    public boolean doubleWidth = false;
    public boolean doubleHeight = false;
    public int textColor = Color.BLACK;
    public boolean inverted = false;
    /**
     * Set by <noinverted>; after the next rendered line the code clears it and sets inverted to
     * false again.
     */
    public boolean invertPending = false;

    public enum Alignment {
        Left,
        Center,
        Right;
        public static Alignment[] allValues() {
            return new Alignment[] { Left, Center, Right,  };
        }
    }

    /**
     * Tags recognised by the two scanners. When two tags start at the same position, the scanners
     * keep the one listed first. "<leftmargin value=" has no closing bracket because a number and
     * '>' follow it.
     */
    public String [] commandTags = {
            "\r\n",
            "<printbitmap>",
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
            "<rawdata>",
            "<printqrcode>",
            "<printbarcode>"
    };

    /**
     * A paperWidth of 0 picks a default pixel width from the printer width: 576 for mm80, 384 for
     * mm57. Any other printer width keeps 0, which makes every fitTextSize call return 10 and both
     * ratios 1.
     */
    public cRasterizeCommands(int thepaperWidth, pEnum.PrinterWidth theprinterWidth) {
        this.paperWidth = thepaperWidth;
        this.printerWidth = theprinterWidth;
        if (this.paperWidth == 0) {
            switch (this.printerWidth) {
                case mm80 : this.paperWidth = 576; break;
                case mm57 : this.paperWidth = 384; break;
            }
        }
        this.alignment = Alignment.Left;
        this.currentFontSize = this.largeFontSize;
        // Runs last because the fitted sizes depend on the final paperWidth and printerWidth.
        this.computeFontSizes();
    }

    /**
     * Builds a string of len 'Z' characters to measure; a len of 0 or less gives an empty string.
     */
    public final String makeProbeString(int len) {
        String probe = "";
        while (probe.length()<len)
            probe += "Z";
        return probe;
    }

    /**
     * Fits each probe string to the full paper width to get pixel sizes. For mm80, 40 characters
     * define the large size and 54 the small size. The ratio probes (21 and 26 characters) fit at
     * a larger size. For a monospace face whose advance scales with size, normalWidthRatio comes
     * to about 40/21 ≈ 1.9, which textAsBitmap uses to double width or height.
     */
    public final void computeFontSizes() {
       int numberLargeChar = 0;
       int numberLargeCharForRatio = 0;
       int numberSmallChar = 0;
       int numberSmallCharForRatio = 0;

       // Line counts per printer width. A printerWidth that matches no case leaves all counts 0,
       // so the probes are empty and every size falls back to 10.
       switch (this.printerWidth) {
           case mm80 : {
               numberLargeChar = 40;
               numberLargeCharForRatio = 21;
               numberSmallChar = 54;
               numberSmallCharForRatio = 26;
               break;
           }
           case mm57 : {
               numberLargeChar = 31;
               numberLargeCharForRatio = 16;
               numberSmallChar = 41;
               numberSmallCharForRatio = 20;
               break;
           }
           case dotMatrix: {
               numberLargeChar = 33;
               numberLargeCharForRatio = 16;
               numberSmallChar = 39;
               numberSmallCharForRatio = 19;
               break;
           }
       }

       TextPaint p = new TextPaint();
       Typeface regularTypeface = Typeface.MONOSPACE;

       p.setTypeface(regularTypeface);
       this.normalLargeSize = this.fitTextSize(p,this.makeProbeString(numberLargeChar), this.paperWidth);

       p.setTypeface(regularTypeface);
       this.normalSmallSize = this.fitTextSize(p,this.makeProbeString(numberSmallChar), this.paperWidth);

       // Bold sizes are measured separately because bold glyphs can be wider, and textAsBitmap
       // uses the bold face for double-height text.
       p.setTypeface(Typeface.create(regularTypeface, Typeface.BOLD));
       this.boldLargeSize = this.fitTextSize(p,this.makeProbeString(numberLargeChar), this.paperWidth);

       p.setTypeface(Typeface.create(regularTypeface, Typeface.BOLD));
       this.boldSmallSize = this.fitTextSize(p,this.makeProbeString(numberSmallChar), this.paperWidth);

       p.setTypeface(regularTypeface);
       Float normalLargeSizeForRatio = this.fitTextSize(p,this.makeProbeString(numberLargeCharForRatio), this.paperWidth);
       // Ratio of the size that fits fewer characters to the normal size; values above 1 mean the
       // shorter probe needs larger glyphs to fill the line.
       this.normalWidthRatio = normalLargeSizeForRatio / this.normalLargeSize;

       p.setTypeface(regularTypeface);
       Float normalsmallSizeForRatio = this.fitTextSize(p,this.makeProbeString(numberSmallCharForRatio), this.paperWidth);
       this.smallWidthRatio = normalsmallSizeForRatio / this.normalSmallSize;
    }

    // Largest text size at which theString still fits within the given width
    public final Float fitTextSize(TextPaint p, String theString, int space) {
        // Returns 10 without measuring when the paint is missing, the string is empty or the width
        // is not positive.
        if (p==null) return 10f;

        p.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

        if (!pBasics.isNotNullAndEmpty(theString)) return 10f;

        if (space <=0 ) return 10f;

        float tmSize = 0.0f;
        float tmWidth = 0.0f;
        // Coarse pass: grows the size in whole points until the text reaches or passes the width.
        // For example, if it first reaches 576 pixels at size 24, the loop stops at 24.
        while (tmWidth<space) {
            tmSize = tmSize+1.0f;
            p.setTextSize(tmSize);
            tmWidth = p.measureText(theString);
        }

        // Fine pass: steps back one point and climbs again in 0.01 steps. In the example it
        // restarts at 23 and climbs 23.01, 23.02… until the width is reached again, then steps
        // back one increment to the last size below the width.
        tmSize = tmSize - 1.0f;
        tmWidth = 0f;
        while (tmWidth<space) {
            tmSize = tmSize + 0.01f;
            p.setTextSize(tmSize);
            tmWidth = p.measureText(theString);
        }
        tmSize = tmSize - 0.01f;

        return tmSize;
    }

    /**
     * Splits text into a run of leading spaces, the core text and a run of trailing spaces,
     * dropping empty runs except the core. "  AB " gives ["  ", "AB", " "]. An all-space input
     * gives the spaces followed by an empty string.
     */
    public final ArrayList<String> splitSpaces(String inputString) {
        ArrayList<String> result = new ArrayList<String>();

        String spacesLeft = "";
        while (inputString.indexOf(" ")==0) {
            spacesLeft = spacesLeft +" ";
            inputString = inputString.substring(1);
        }
        if (pBasics.isNotNullAndEmpty(spacesLeft))
            result.add(spacesLeft);
        String spacesRight = "";
        // Guards the trailing scan, because substring(length-1) on an empty string would throw.
        if (inputString.length()>0) {
            while (pBasics.isEquals(inputString.substring(inputString.length()-1),(" "))) {
                spacesRight = spacesRight + " ";
                inputString = inputString.substring(0,inputString.length()-1);
            }
        }

        result.add(inputString);
        if (pBasics.isNotNullAndEmpty(spacesRight))
            result.add(spacesRight);

        return result;
    }

    /**
     * Maps the local alignment to Android's Paint.Align; a null argument throws
     * NullPointerException from the switch.
     */
    public final Paint.Align toPaintAlign(Alignment a) {
        switch (a) {
            case Center: return Paint.Align.CENTER;
            case Right: return Paint.Align.RIGHT;
            case Left: return Paint.Align.LEFT;
        }
        return Paint.Align.CENTER;
    }

    public double getCommandToProcessLength() {
        if (this.commandToProcess == null) return 0;
        return this.commandToProcess.length;
    }

    /**
     * Returns the tag that occurs earliest in the buffer, or null when none occurs. bestCandidate
     * stays -1 until some tag is found; later tags replace the candidate only when they start
     * strictly earlier.
     */
    public String getNextCommandCommand(byte [] proc) {
        if (proc==null) return null;

        // Decodes the buffer with the platform default charset, so positions here are character
        // positions.
        String fullString = new String(proc);

        String candidate = null;
        int bestCandidate = -1;
        for (String tag : this.commandTags) {
            int pos = fullString.indexOf(tag);
            if (bestCandidate==-1) {
                bestCandidate = pos;
                if (pos!=-1) {
                    candidate = tag;
                }
            }
            if (pos>=0 && pos<bestCandidate) {
                candidate = tag;
                bestCandidate = pos;
            }
        }
        return candidate;
    }

    /**
     * Same earliest-match search as getNextCommandCommand, but on raw bytes through
     * pBasics.findArray. It returns -1 when no tag is present.
     */
    public int getNextCommandPosition(byte [] proc) {
        if (proc == null) return -1;
        int bestCandidate = -1;
        for (String tag : this.commandTags) {
            int pos = pBasics.findArray(proc,tag.getBytes());
            if (bestCandidate==-1) {
                bestCandidate = pos;
            }
            if (pos>=0 && pos < bestCandidate) {
                bestCandidate = pos;
            }
        }
        return bestCandidate;
    }

    public boolean isEnded() {
        if (this.commandToProcess == null) return true;
        if (this.commandToProcess.length<=0) return true;
        return false;
    }

    /**
     * Returns the bytes from commandPos to the end. A position past the end or below 0 gives an
     * empty array, and a position equal to the length gives an empty copy.
     */
    public byte [] jumpNextCommand(byte[] originalArray, int commandPos) {
        if (commandPos<0 || commandPos>originalArray.length) return new byte[0];
        return Arrays.copyOfRange(originalArray,commandPos,originalArray.length);
    }

    /**
     * Line mode: cuts the buffer at the first CR LF (bytes 13 and 10), drops the line and its
     * two-byte delimiter from the buffer, and interprets the line.
     */
    public Object processNextCommand() {
        byte [] delimiter = new byte[2];
        delimiter[0] = 13;
        delimiter[1] = 10;
        int pp = indexOf(this.commandToProcess,delimiter);
        String comandoCompleto = "";
        try {
            if (pp>=0) {
                comandoCompleto = new String(Arrays.copyOfRange(this.commandToProcess, 0, pp));
            } else {
                comandoCompleto = new String(this.commandToProcess);
            }
        } catch (Exception e) {e.printStackTrace();};
        // When the buffer holds no CRLF, the whole rest is taken as the last line and the buffer
        // becomes empty.
        if (pp>=0 && pp < this.commandToProcess.length-1) {
            this.commandToProcess = Arrays.copyOfRange(this.commandToProcess,pp+2,this.commandToProcess.length);
        } else {
            this.commandToProcess = new byte[0];
        }
        return processNextCommand_internal(comandoCompleto);
    }

    /**
     * Plain forward search for the first occurrence of smallerArray. If smallerArray is longer
     * than outerArray the loop does not run and -1 is returned.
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

    /**
     * Stores a copy, so later changes to the caller's array do not alter the pending input; null
     * is stored as an empty array.
     */
    public void setCommandToProcess(byte [] commandToProcess) {
        if (commandToProcess != null) {
            this.commandToProcess = commandToProcess.clone();
        } else {
            this.commandToProcess = new byte[0];
        }
    }

    /**
     * Tag-driven mode: handles one step per call. Text before the next tag is rendered as a
     * bitmap, and a tag at offset 0 updates state and returns null; a predefined image's tag is
     * returned as it is. Embedded payloads return a bitmap or raw bytes.
     */
    public Object processNextCommandGeneric() {
        // Position (bytes) and text of the earliest tag. They are looked up before any state
        // change so both refer to the same buffer contents.
        int pp = this.getNextCommandPosition(this.commandToProcess);
        String comandoCompleto = this.getNextCommandCommand(this.commandToProcess);

        // Snapshot of the current text state. Text before a tag is drawn with this state, and the
        // tag branches restore the fields they do not change from it.
        Alignment lastAlignment = this.alignment;
        float lastFontSize = this.currentFontSize;
        boolean lastdoubleHeight = this.doubleHeight;
        boolean lastdoubleWidth = this.doubleWidth;
        int lastTextColor = this.textColor;
        boolean lastInverted = this.inverted;

        // No tag left: the whole remainder is drawn as one line and the buffer is set to null,
        // which isEnded treats as finished.
        if (!pBasics.isNotNullAndEmpty(comandoCompleto)) {
            String textToPrint = new String(this.commandToProcess,0,this.commandToProcess.length);
            Bitmap bmp = this.textAsBitmap(textToPrint, lastFontSize, lastTextColor, this.toPaintAlign(lastAlignment), this.doubleWidth, this.doubleHeight, lastInverted, true);
            if (this.invertPending) {
                this.inverted = false;
                this.invertPending = false;
            }
            this.commandToProcess = null;
            return bmp;
        }

        // A CRLF tag, or any text before the next tag, yields one bitmap of the text up to pp. A
        // CRLF right at offset 0 draws an empty line, giving a blank strip one text height tall.
        // The CRLF's own two bytes are skipped as well, while other tags stay in the buffer for
        // the next call.
        if (pBasics.isEquals("\r\n",comandoCompleto) || pp>0) {
            String textToPrint = new String(this.commandToProcess,0,pp);
            Bitmap bmp = this.textAsBitmap(textToPrint, lastFontSize, lastTextColor, this.toPaintAlign(lastAlignment), this.doubleWidth, this.doubleHeight, lastInverted, true);
            if (this.invertPending) {
                this.inverted = false;
                this.invertPending = false;
            }
            if (pBasics.isEquals("\r\n",comandoCompleto)) pp = pp+2;
            this.commandToProcess = jumpNextCommand(this.commandToProcess, pp);
            return bmp;
        }

        // From here pp is 0, so every jump length equals the length of its tag: 10 for
        // "<colorred>", 12 for "<colorblack>" and so on. State tags return null because they
        // produce no output.
        if (comandoCompleto.contains("<colorred>")) {
            this.textColor = Color.RED;
            this.commandToProcess = jumpNextCommand(this.commandToProcess, 10);
            return null;
        }
        if (comandoCompleto.contains("<colorblack>")) {
            this.textColor = Color.BLACK;
            this.commandToProcess = jumpNextCommand(this.commandToProcess, 12);
            return null;
        }
        if (comandoCompleto.contains("<inverted>")) {
            this.commandToProcess = jumpNextCommand(this.commandToProcess, 10);
            this.inverted = true;
            this.invertPending = false;
            return null;
        }
        if (comandoCompleto.contains("<noinverted>")) {
            this.commandToProcess = jumpNextCommand(this.commandToProcess, 12);
            this.inverted = false;
            this.invertPending = true;
            return null;
        }
        if (comandoCompleto.contains("<alignleft>")) {
            this.alignment = Alignment.Left;
            this.currentFontSize = lastFontSize;
            this.doubleHeight = lastdoubleHeight;
            this.doubleWidth = lastdoubleWidth;
            this.commandToProcess = jumpNextCommand(this.commandToProcess, 11);
            return null;
        }
        if (comandoCompleto.contains("<aligncenter>")) {
            this.alignment = Alignment.Center;
            this.currentFontSize = lastFontSize;
            this.doubleHeight = lastdoubleHeight;
            this.doubleWidth = lastdoubleWidth;
            this.commandToProcess = jumpNextCommand(this.commandToProcess, 13);
            return null;
        }
        if (comandoCompleto.contains("<alignright>")) {
            this.alignment = Alignment.Right;
            this.currentFontSize = lastFontSize;
            this.doubleHeight = lastdoubleHeight;
            this.doubleWidth = lastdoubleWidth;
            this.commandToProcess = jumpNextCommand(this.commandToProcess, 12);
            return null;
        }
        if (comandoCompleto.contains("<charsizefontlarge>")) {
            this.alignment = lastAlignment;
            this.currentFontSize = this.largeFontSize;
            this.doubleHeight = lastdoubleHeight;
            this.doubleWidth = lastdoubleWidth;
            this.commandToProcess = jumpNextCommand(this.commandToProcess, 19);
            return null;
        }
        if (comandoCompleto.contains("<charsizefontsmall>")) {
            this.alignment = lastAlignment;
            this.currentFontSize = this.smallFontSize;
            this.doubleHeight = lastdoubleHeight;
            this.doubleWidth = lastdoubleWidth;
            this.commandToProcess = jumpNextCommand(this.commandToProcess, 19);
            return null;
        }
        if (comandoCompleto.contains("<charsizenormalwidth>")) {
            this.alignment = lastAlignment;
            this.currentFontSize = lastFontSize;
            this.doubleHeight = lastdoubleHeight;
            this.doubleWidth = false;
            this.commandToProcess = jumpNextCommand(this.commandToProcess, 21);
            return null;
        }
        if (comandoCompleto.contains("<charsizedoublewidth>")) {
            this.alignment = lastAlignment;
            this.currentFontSize = lastFontSize;
            this.doubleHeight = lastdoubleHeight;
            this.doubleWidth = true;
            this.commandToProcess = jumpNextCommand(this.commandToProcess, 21);
            return null;
        }
        if (comandoCompleto.contains("<charsizenormalheight>")) {
            this.alignment = lastAlignment;
            this.currentFontSize = lastFontSize;
            this.doubleHeight = false;
            this.doubleWidth = lastdoubleWidth;
            this.commandToProcess = jumpNextCommand(this.commandToProcess, 22);
            return null;
        }
        if (comandoCompleto.contains("<charsizedoubleheight>")) {
            this.alignment = lastAlignment;
            this.currentFontSize = lastFontSize;
            this.doubleHeight = true;
            this.doubleWidth = lastdoubleWidth;
            this.commandToProcess = jumpNextCommand(this.commandToProcess, 22);
            return null;
        }
        // Scans bytes from offset 18, just past "<leftmargin value=", for the first '>' (byte 62)
        // and skips through it. The margin number itself is not stored in any field.
        if (comandoCompleto.contains("<leftmargin value=")) {
            int pStart = comandoCompleto.indexOf("<leftmargin value=") + "<leftmargin value=".length();
            for (int yy=pStart ; yy<this.commandToProcess.length ; yy++) {
                byte ch = 62;
                if (ch == this.commandToProcess[yy]) {
                    this.commandToProcess = jumpNextCommand(this.commandToProcess, yy + 1);
                    return null;
                }
            }
        }
        // Returns the bytes between "<rawdata>" (9 bytes) and "</rawdata>" unchanged as a byte
        // array, then drops both tags and the payload from the buffer.
        if (comandoCompleto.contains("<rawdata>")) {
            int closePos = pBasics.findArray(commandToProcess, "</rawdata>".getBytes());
            byte[]  rawData = Arrays.copyOfRange(commandToProcess,9,closePos);
            this.commandToProcess = jumpNextCommand(this.commandToProcess, closePos + "</rawdata>".length());
            return rawData;
        }
        // The payload after the 13-byte opening tag goes through pBasics.fromHexString and is then
        // Base64-decoded. BitmapFactory returns null when the resulting bytes are not a supported
        // image.
        if (comandoCompleto.contains("<printbitmap>")) {
            int closePos = pBasics.findArray(commandToProcess, "</printbitmap>".getBytes());
            byte[]  bitmapData = Arrays.copyOfRange(commandToProcess,13,closePos);
            bitmapData = Base64.decode(pBasics.fromHexString(new String(bitmapData)), Base64.DEFAULT);
            Bitmap encodedBitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
            this.commandToProcess = jumpNextCommand(this.commandToProcess, closePos + "</printbitmap>".length());
            return encodedBitmap;
        }
        // The buffer is advanced before encoding, so a payload that fails to encode still gets
        // consumed and returns null.
        if (comandoCompleto.contains("<printqrcode>")) {
            int closePos = pBasics.findArray(commandToProcess, "</printqrcode>".getBytes());
            byte[]  qrData = Arrays.copyOfRange(commandToProcess,13,closePos);
            this.commandToProcess = jumpNextCommand(this.commandToProcess, closePos + "</printqrcode>".length());
            String urlQRCode = new String(qrData);
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                try {
                    int longitu = urlQRCode.length();
                    int altoancho = 200;
                    // Texts longer than 200 characters get a 300×300 matrix, for example 250
                    // characters → 300; otherwise the matrix is 200×200.
                    if (longitu>200) altoancho = 300;
                    BitMatrix bitMatrix = multiFormatWriter.encode(urlQRCode, BarcodeFormat.QR_CODE, altoancho, altoancho);
                    BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                    return barcodeEncoder.createBitmap(bitMatrix);
                } catch (WriterException we) {
                    return null;
                } catch (IllegalArgumentException iae) {return null;}

        }
        // The payload is JSON for CodeBarClass. codeValue is encoded as CODE_128, 350 pixels wide
        // and codeHeight tall; codeType is not read here.
        if (comandoCompleto.contains("<printbarcode>")) {
            int closePos = pBasics.findArray(commandToProcess, "</printbarcode>".getBytes());
            byte[]  barData = Arrays.copyOfRange(commandToProcess,14,closePos);
            this.commandToProcess = jumpNextCommand(this.commandToProcess, closePos + "</printbarcode>".length());
            String codeBarJson = new String(barData);
            cRasterizeCommands.CodeBarClass codeBarData = (cRasterizeCommands.CodeBarClass) JsonDeserializer.fromJson(codeBarJson, cRasterizeCommands.CodeBarClass.class);
            String urlCODEBAR = new String(codeBarData.codeValue);
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                BitMatrix bitMatrix = multiFormatWriter.encode(urlCODEBAR, BarcodeFormat.CODE_128, 350, codeBarData.codeHeight);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                return barcodeEncoder.createBitmap(bitMatrix);
            } catch (WriterException we) {
                return null;
            } catch (IllegalArgumentException iae) {return null;}

        }
        // Predefined-image tags are returned as strings for the caller to act on, after skipping
        // exactly the tag's length.
        if (comandoCompleto.startsWith("<printimagedefined")) {
            this.commandToProcess = jumpNextCommand(this.commandToProcess, comandoCompleto.length());
            return comandoCompleto;
        }

        return null;
    }

    /**
     * Interprets one line: it returns "FEED" for an empty line, a tag string for predefined images
     * and embedded payloads, a byte array for raw data, or a bitmap of the text left after all
     * state tags are removed.
     */
    public Object processNextCommand_internal(String comandoCompleto) {

        // El final del chorro de texto
        if (!pBasics.isNotNullAndEmpty(comandoCompleto)) return "FEED";

        // Si nos encontramos con una línea con solo el CRLF hay que procerlas como un FEED de linea
        if (pBasics.isEquals("\r\n",comandoCompleto)) return "FEED";

        // These checks run before the state snapshot, so a line holding a predefined-image tag
        // returns only the tag; its other text and tags are ignored.
        if (comandoCompleto.contains("<printimagedefinednormal>")) {
            comandoCompleto = comandoCompleto.replace("<printimagedefinednormal>","");
            return "<printimagedefinednormal>";
        }
        if (comandoCompleto.contains("<printimagedefineddwidth>")) {
            comandoCompleto = comandoCompleto.replace("<printimagedefineddwidth>","");
            return "<printimagedefineddwidth>";
        }
        if (comandoCompleto.contains("<printimagedefineddheight>")) {
            comandoCompleto = comandoCompleto.replace("<printimagedefineddheight>","");
            return "<printimagedefineddheight>";
        }
        if (comandoCompleto.contains("<printimagedefineddouble>")) {
            comandoCompleto = comandoCompleto.replace("<printimagedefineddouble>","");
            return "<printimagedefineddouble>";
        }

        // Etiqueta inicial, para saber cual es el estado general de texto despues del comando
        Alignment lastAlignment = this.alignment;
        float lastFontSize = this.currentFontSize;
        boolean lastdoubleHeight = this.doubleHeight;
        boolean lastdoubleWidth = this.doubleWidth;
        int lastTextColor = this.textColor;
        boolean lastInverted = this.inverted;

        // Si nos llega con un comando de color, hay que ir procesando el resto del chorro para saber que color es
        if (comandoCompleto.contains("<colorred>")) {
            comandoCompleto = comandoCompleto.replace("<colorred>","");
            lastTextColor = Color.RED;
        }
        // Checked after red, so a line holding both color tags ends up black.
        if (comandoCompleto.contains("<colorblack>")) {
            comandoCompleto = comandoCompleto.replace("<colorblack>","");
            lastTextColor = Color.BLACK;
        }

        // With both inversion tags on one line, the later one wins: "<noinverted>…<inverted>"
        // gives inverted, and the reverse order gives not inverted with the pending reset set.
        if (comandoCompleto.contains("<inverted>") && (comandoCompleto.contains("<noinverted>"))) {
            if (comandoCompleto.indexOf("<inverted>")>=comandoCompleto.indexOf("<noinverted>")) {
                lastInverted = true;
                this.invertPending = false;
                this.inverted = lastInverted;
            } else {
                lastInverted = false;
                this.invertPending = true;
                this.inverted = lastInverted;
            }

            comandoCompleto = comandoCompleto.replace("<inverted>","");
            comandoCompleto = comandoCompleto.replace("<noinverted>","");
        }

        if (comandoCompleto.contains("<inverted>")) {
            comandoCompleto = comandoCompleto.replace("<inverted>","");
            lastInverted = true;
            this.invertPending = false;
            this.inverted = lastInverted;
        }
        if (comandoCompleto.contains("<noinverted>")) {
            comandoCompleto = comandoCompleto.replace("<noinverted>","");
            lastInverted = false;
            this.invertPending = true;
            this.inverted = lastInverted;
        }

        if (comandoCompleto.contains("<alignleft>")) {
            lastAlignment = Alignment.Left;
            comandoCompleto = comandoCompleto.replace("<alignleft>","");
        }
        // Checks run left, center, right in that order, so with several alignment tags on one line
        // the last check that matches wins, and right beats the others.
        if (comandoCompleto.contains("<aligncenter>")) {
            lastAlignment = Alignment.Center;
            comandoCompleto = comandoCompleto.replace("<aligncenter>","");
        }
        if (comandoCompleto.contains("<alignright>")) {
            lastAlignment = Alignment.Right;
            comandoCompleto = comandoCompleto.replace("<alignright>","");
        }

        if (comandoCompleto.contains("<charsizefontlarge>")) {
            lastFontSize = this.largeFontSize;
            comandoCompleto = comandoCompleto.replace("<charsizefontlarge>","");
        }
        // The same later-check-wins rule applies to size: small beats large, double width beats
        // normal width and double height beats normal height.
        if (comandoCompleto.contains("<charsizefontsmall>")) {
            lastFontSize = this.smallFontSize;
            comandoCompleto = comandoCompleto.replace("<charsizefontsmall>","");
        }
        if (comandoCompleto.contains("<charsizenormalwidth>")) {
            comandoCompleto = comandoCompleto.replace("<charsizenormalwidth>","");
            lastdoubleWidth = false;
        }
        if (comandoCompleto.contains("<charsizedoublewidth>")) {
            comandoCompleto = comandoCompleto.replace("<charsizedoublewidth>","");
            lastdoubleWidth = true;
        }
        if (comandoCompleto.contains("<charsizenormalheight>")) {
            comandoCompleto = comandoCompleto.replace("<charsizenormalheight>","");
            lastdoubleHeight = false;
        }
        if (comandoCompleto.contains("<charsizedoubleheight>")) {
            comandoCompleto = comandoCompleto.replace("<charsizedoubleheight>","");
            lastdoubleHeight = true;
        }

        // Removes the tag from "<leftmargin value=" through the first following '>'. replace also
        // removes any other identical copy of that text on the line.
        if (comandoCompleto.contains("<leftmargin value=")) {
            int pPosition = comandoCompleto.indexOf("<leftmargin value=");
            int pStart = pPosition+"<leftmargin value=".length() ;
            for (int yy=pStart ; yy<comandoCompleto.length() ; yy++) {
                String ch = comandoCompleto.substring(yy,yy+1);
                if (pBasics.isEquals(">", ch)) {
                    comandoCompleto = comandoCompleto.replace(comandoCompleto.substring(pPosition,yy + 1), "");
                    break;
                }
            }
        }
        // Takes bytes from offset 9, the length of "<rawdata>", up to the closing tag's index, so
        // the tag must open the line.
        if (comandoCompleto.contains("<rawdata>")) {
            int closePos = comandoCompleto.indexOf("</rawdata>");
            return Arrays.copyOfRange(comandoCompleto.getBytes(),9,closePos);
        }

        // Embedded payloads are cut after their closing tag and returned as text. They return
        // before the state fields below are written, so alignment, size and color tags on the same
        // line are not kept.
        if (comandoCompleto.contains("<printqrcode>")) {
            int closePos = comandoCompleto.indexOf("</printqrcode>");
            comandoCompleto = comandoCompleto.substring(0,closePos+"</printqrcode>".length());
            return comandoCompleto;
        }
        if (comandoCompleto.contains("<printbarcode>")) {
            int closePos = comandoCompleto.indexOf("</printbarcode>");
            comandoCompleto = comandoCompleto.substring(0,closePos+"</printbarcode>".length());
            return comandoCompleto;
        }
        if (comandoCompleto.contains("<printbitmap>")) {
            int closePos = comandoCompleto.indexOf("</printbitmap>");
            comandoCompleto = comandoCompleto.substring(0,closePos+"</printbitmap>".length());
            return comandoCompleto;
        }

        // Stores the state gathered from this line's tags, so it also applies to later lines that
        // carry no tags.
        this.alignment = lastAlignment;
        this.currentFontSize = lastFontSize;
        this.doubleHeight = lastdoubleHeight;
        this.doubleWidth = lastdoubleWidth;
        this.textColor = lastTextColor;
        this.inverted = lastInverted;

        // texto que procesar
        if (pBasics.isNotNullAndEmpty(comandoCompleto)) {
            // Line mode passes ignoreCRLF as false and tag mode passes true; textAsBitmap does not
            // read this flag.
            Bitmap generatedBitmap = textAsBitmap(comandoCompleto, lastFontSize, lastTextColor, this.toPaintAlign(lastAlignment), this.doubleWidth, this.doubleHeight,lastInverted,false);
            if (this.invertPending) {
                this.inverted = false;
                this.invertPending = false;
            }
            return generatedBitmap;
        } else {
            // A line holding only tags still clears a pending inversion reset and produces a line
            // feed.
            if (this.invertPending) {
                this.inverted = false;
                this.invertPending = false;
            }
            return "FEED";
        }
    }

    /**
     * Draws one line of text into a paperWidth-wide bitmap just tall enough for the font's ascent
     * plus descent. For an ascent of -20 and a descent of 5, the baseline is 20 and the height is
     * (int)25.5 = 25.
     */
    public Bitmap textAsBitmap(String text, float textSize, int textColor, Paint.Align alignParam, boolean addDoubleWidth, boolean addDoubleHeight, boolean inverted, boolean ignoreCRLF) {
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

        // Double height switches to the bold monospace face, whose fitted sizes are the bold ones.
        if (!addDoubleHeight) {
            paint.setTypeface(Typeface.MONOSPACE);
        } else {
            paint.setTypeface(Typeface.create(Typeface.MONOSPACE,Typeface.BOLD));
        }

        // A textSize matching neither selector leaves newtextSize at 0.
        float newtextSize = 0.0f;
        if (textSize == largeFontSize) newtextSize = normalLargeSize;
        if (textSize == smallFontSize) newtextSize = normalSmallSize;
        if (!addDoubleHeight && !addDoubleWidth) paint.setTextSize(newtextSize);
        // Double width and height: bold size scaled up by the ratio, so glyphs grow in both
        // directions.
        if (addDoubleHeight && addDoubleWidth) {
            if (textSize == largeFontSize) newtextSize = boldLargeSize*normalWidthRatio;
            if (textSize == smallFontSize) newtextSize = boldSmallSize*smallWidthRatio;
            paint.setTextSize(newtextSize);
        }
        // Double width only: normal size, with glyphs stretched horizontally by the ratio.
        if (!addDoubleHeight && addDoubleWidth) {
            if (textSize == largeFontSize) paint.setTextScaleX(normalWidthRatio);
            if (textSize == smallFontSize) paint.setTextScaleX(smallWidthRatio);
            paint.setTextSize(newtextSize);
        }
        // Double height only: scaled-up bold size, with horizontal scale divided by the same
        // ratio, so glyphs get taller while keeping about their normal width.
        if (addDoubleHeight && !addDoubleWidth) {
            if (textSize == largeFontSize) newtextSize = boldLargeSize*normalWidthRatio;
            if (textSize == smallFontSize) newtextSize = boldSmallSize*smallWidthRatio;
            if (textSize == largeFontSize) paint.setTextScaleX(1/normalWidthRatio);
            if (textSize == smallFontSize) paint.setTextScaleX(1/smallWidthRatio);
            paint.setTextSize(newtextSize);
        }

        // Inverted text is drawn in white over a black band filled further down; the requested
        // color is then not used.
        if (!inverted) {
            paint.setColor(textColor);
        } else {
            paint.setColor(Color.WHITE);
        }

        final float baseline = -paint.ascent(); // ascent() is negative
        int height = (int) (baseline + paint.descent() + 0.5f);
        int width = this.paperWidth;
        float xpos = 0.0f;
        float tm = paint.measureText(text);
        // Text width plus half a pixel, matching the per-segment advance in the drawing loop. With
        // width 576 and text measuring 200, right alignment starts at 375.5 and center at 288 -
        // 100.25 = 187.75.
        float spaceSize = tm+0.5f;
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        switch (alignParam) {
            case RIGHT:
                xpos = width - spaceSize;
                break;
            case CENTER:
                // width/2 is integer division, so an odd paper width loses half a pixel here.
                xpos = (width/2) - (spaceSize/2);
                break;
            case LEFT:
                xpos = 0.0f;
                break;
        }
        // The black band covers the whole bitmap width, not just the text, and is drawn before the
        // text.
        if (inverted) {
            Paint backPaint = new Paint();
            backPaint.setColor(Color.BLACK);
            Rect bounds = new Rect(0,0,width,height);
            canvas.drawRect(bounds, backPaint);
        }
        // Segments are drawn one after another, each advanced by its measured width plus 0.5, so
        // leading and trailing space runs keep their width.
        ArrayList<String> substrings = this.splitSpaces(text);
        for(String ss : substrings) {
            canvas.drawText(ss, xpos, baseline, paint);
            xpos += paint.measureText(ss)+0.5f;
        }

        return image;
    }

    /**
     * Target type for the JSON payload of <printbarcode>. processNextCommandGeneric reads
     * codeHeight and codeValue from it.
     */
    public static class CodeBarClass {
        public int codeType;
        public int codeHeight;
        public byte [] codeValue;
    }
}
