/*
 * Turns a comma-separated barcode command into an Android bitmap for printing. createBarcode
 * splits the command and looks up a BarcodeSpec in the static registry by type code. It checks the
 * declared size and length against that spec, derives a target width and height from the spec's
 * scale mode and ratios, and hands the data to the spec's writer. ZxingBarcodeWriter encodes with
 * ZXing, trims the margins found in the top row and scales the image to the exact requested size.
 * The result carries its type, so callers can ask whether it is a linear code.
 */
package com.pax.poslink.print;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.util.ArrayMap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.pax.poslink.internal.util.BlankChecker;
import com.pax.poslink.log.FileLogger;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class PrintBarcode {

    /**
     * Scale mode 1 takes the height from getHeightFactor; any other value, such as the 2 used for
     * QR, makes the image square (see createBarcode).
     */
    private static final int DEFAULT_SCALE_MODE = 1;

    /**
     * Both bounds are inclusive; a range whose min equals its max, such as (18,18), demands an
     * exact length.
     */
    public static class SizeRange {
        private int min;
        private int max;
        public SizeRange(int min, int max) {
            this.min = min;
            this.max = max;
        }
        public int getMin() {
            return this.min;
        }
        public int getMax(){
            return this.max;
        }
    }

    public static class BarcodeSpec {
        private int kind;
        private int scaleMode;
        /**
         * Each entry pairs a size category with the data lengths allowed for it; the category is
         * compared against the command's size field. Several entries may share a category, which
         * gives a union of ranges.
         */
        private List<AbstractMap.SimpleEntry<Integer, SizeRange>> sizeRanges;
        private BarcodeWriter writer;
        public BarcodeSpec(int kind, int scaleMode, List<AbstractMap.SimpleEntry<Integer, SizeRange>> sizeRanges, BarcodeWriter writer) {
            this.kind = kind;
            this.scaleMode = scaleMode;
            this.sizeRanges = sizeRanges;
            this.writer = writer;
        }
        public int getScaleMode() {
            return this.scaleMode;
        }
        public BarcodeWriter getWriter() {
            return this.writer;
        }
        /**
         * Returns true at the first entry whose key equals dataCat and whose inclusive range holds
         * dataLength. The data itself is not examined here, and an empty list rejects everything.
         */
        public boolean isValid(String data, int dataCat, int dataLength) {
            for (AbstractMap.SimpleEntry<Integer, SizeRange> sizeRange : sizeRanges) {
                // getKey() returns a boxed Integer; comparing it with an int unboxes it, so the
                // comparison is by value.
                if (sizeRange.getKey() == dataCat
                        && dataLength >= sizeRange.getValue().getMin()
                        && dataLength <= sizeRange.getValue().getMax()) {
                    return true;
                }
            }
            return false;
        }
        /**
         * The ratio shrinks linearly with length: 15 characters give 1.3 - 15/30*0.6 = 1.0 and 30
         * give 0.7. createBarcode divides the print width by this value, so longer data yields a
         * wider bitmap. PDF417 ignores length and always uses 1.2.
         */
        public float getBarRatio(int dataLength) {
            if (kind == BarCodeType.PDF417) {
                return 1.2f;
            }
            return 1.3f - ((float) dataLength) / 30f * 0.6f;
        }
        /**
         * createBarcode divides the print width by this to get the height. A non-PDF417 code of
         * length 15 gives 8 - 0.5*3 = 6.5, so a width of 384 yields a height of 59; PDF417 of
         * length 30 gives 6 - 2 = 4.
         */
        public float getHeightFactor(int dataLength) {
            if (kind == BarCodeType.PDF417) {
                return 6f - 2f * ((float) dataLength) / 30f;
            } else {
                return 8f - ((float) dataLength) / 30f * 3f;
            }
        }
    }


    public static class Gs1BarcodeSpec extends BarcodeSpec{
        public Gs1BarcodeSpec(int kind, int scaleMode, List<AbstractMap.SimpleEntry<Integer, SizeRange>> sizeRanges, BarcodeWriter writer) {
            super(kind, scaleMode, sizeRanges, writer);
        }

        private static boolean isInRange(int rangeMin, int rangeMax, int len) {
            return len >= rangeMin && len <= rangeMax;
        }

        /**
         * Lists bracketed prefixes with the declared data length each allows; the lookup matches a
         * prefix of the data, not the size category.
         */
        private static AbstractMap.SimpleEntry<String, SizeRange>[] GS1_ID_LENGTH_MAP = new AbstractMap.SimpleEntry[] {
                new AbstractMap.SimpleEntry<>("[01]", new SizeRange(18,18)),
                new AbstractMap.SimpleEntry<>("[02]", new SizeRange(18,18)),
                new AbstractMap.SimpleEntry<>("[10]", new SizeRange(5,28)),
                new AbstractMap.SimpleEntry<>("[21]", new SizeRange(5,26)),
                new AbstractMap.SimpleEntry<>("[11]", new SizeRange(10,10)),
                new AbstractMap.SimpleEntry<>("[13]", new SizeRange(10,10)),
                new AbstractMap.SimpleEntry<>("[15]", new SizeRange(10,10)),
                new AbstractMap.SimpleEntry<>("[17]", new SizeRange(10,10)),
                new AbstractMap.SimpleEntry<>("[30]", new SizeRange(5,26)),
                new AbstractMap.SimpleEntry<>("[37]", new SizeRange(5,26)),
                new AbstractMap.SimpleEntry<>("[400]", new SizeRange(6,26)),
                new AbstractMap.SimpleEntry<>("[401]", new SizeRange(6,26)),
                new AbstractMap.SimpleEntry<>("[410]", new SizeRange(18,18)),
        };

        @Override
        @TargetApi(9)
        public boolean isValid(String data, int dataCat, int dataLength) {
            // Copies the fixed table into a new list on every call and appends [3100] through
            // [3109], each requiring exactly 12. The shared array itself is therefore never
            // changed.
            List<AbstractMap.SimpleEntry<String, SizeRange>> gs1MapList = new ArrayList<>(Arrays.asList(GS1_ID_LENGTH_MAP));
            for(int i=0; i<10; i++) {
                gs1MapList.add(new AbstractMap.SimpleEntry<>("[310" + i + "]", new SizeRange(12, 12)));
            }
            // The first prefix the data starts with decides the result, dataCat is ignored, and
            // data with no listed prefix is rejected. For example, data starting "[410]" passes
            // only when the declared length is 18.
            for (AbstractMap.SimpleEntry<String, SizeRange> gs1Id : gs1MapList) {
                if (data.startsWith(gs1Id.getKey())) {
                    return isInRange(gs1Id.getValue().getMin(), gs1Id.getValue().getMax(), dataLength);
                }
            }
            return false;
        }
    }


    @TargetApi(19)
    public static class BarCodeType {
        public static final int CODE39 = 1;
        public static final int CODE128 = 2;
        public static final int EAN13 = 3;
        public static final int EAN128 = 4;
        public static final int PDF417 = 5;
        public static final int GRIDMATRIX = 6;
        public static final int QRCODE = 7;

        /**
         * Filled once in the static block and read by createBarcode; a code with no entry, such as
         * GRIDMATRIX, ends in "Barcode Type Not Supported".
         */
        static final Map<Integer, BarcodeSpec> registry = new ArrayMap<>();
        static {
            // The keys in these size lists reuse the type constants, so CODE39 here means size
            // category 1 and CODE128 means category 2.
            BarcodeSpec barCode39 = new BarcodeSpec(CODE39, DEFAULT_SCALE_MODE,
                    Collections.<AbstractMap.SimpleEntry<Integer, SizeRange>>singletonList(
                            new AbstractMap.SimpleEntry<Integer, SizeRange>(CODE39, new SizeRange(1, 12))),
                    new ZxingBarcodeWriter(BarcodeFormat.CODE_39));
            registry.put(CODE39, barCode39);

            // Accepts size 1 with lengths 1 to 26, or size 2 with lengths 1 to 8 or exactly 10.
            BarcodeSpec barCode128 = new BarcodeSpec(CODE128, DEFAULT_SCALE_MODE,
                    Arrays.asList(
                            new AbstractMap.SimpleEntry<Integer, SizeRange>(CODE39, new SizeRange(1, 26)),
                            new AbstractMap.SimpleEntry<Integer, SizeRange>(CODE128, new SizeRange(1, 8)),
                            new AbstractMap.SimpleEntry<Integer, SizeRange>(CODE128, new SizeRange(10, 10))),
                    new ZxingBarcodeWriter(BarcodeFormat.CODE_128));
            registry.put(CODE128, barCode128);

            BarcodeSpec barCodeEAN13 = new BarcodeSpec(EAN13, DEFAULT_SCALE_MODE,
                    Arrays.asList(
                            new AbstractMap.SimpleEntry<Integer, SizeRange>(CODE39, new SizeRange(12, 12))),
                    new ZxingBarcodeWriter(BarcodeFormat.EAN_13));
            registry.put(EAN13, barCodeEAN13);

            // Uses the same CODE_128 encoder with the GS1 hint set; write strips the brackets from
            // the data when it sees this hint.
            ZxingBarcodeWriter gs1Writer = new ZxingBarcodeWriter(BarcodeFormat.CODE_128);
            gs1Writer.setHint(EncodeHintType.GS1_FORMAT, true);
            BarcodeSpec barCodeEAN128 = new Gs1BarcodeSpec(EAN128, DEFAULT_SCALE_MODE,
                    Arrays.asList(
                            new AbstractMap.SimpleEntry<Integer, SizeRange>(CODE39, new SizeRange(5, 28))),
                    gs1Writer);
            registry.put(EAN128, barCodeEAN128);

            // Generate PDF417
            ZxingBarcodeWriter pdf417Writer = new ZxingBarcodeWriter(BarcodeFormat.PDF_417);
            // Replaces the UTF-8 default that the writer's constructor sets.
            pdf417Writer.setHint(EncodeHintType.CHARACTER_SET, "ISO8859-1");
            BarcodeSpec barCodePDF417 = new BarcodeSpec(PDF417, DEFAULT_SCALE_MODE,
                    Arrays.asList(
                            new AbstractMap.SimpleEntry<Integer, SizeRange>(CODE128, new SizeRange(1, 74))),
                    pdf417Writer);
            registry.put(PDF417, barCodePDF417);

            // Scale mode 2 keeps the full width and gives a square image; this spec accepts size
            // category 8 with 1 to 126 characters.
            BarcodeSpec barCodeQrCode = new BarcodeSpec(QRCODE, 2,
                    Arrays.asList(
                            new AbstractMap.SimpleEntry<Integer, SizeRange>(8, new SizeRange(1, 126))),
                    new ZxingBarcodeWriter(BarcodeFormat.QR_CODE));
            registry.put(QRCODE, barCodeQrCode);
        }
    }

    /**
     * Implementations receive the width and height exactly as createBarcode computed them.
     */
    public interface BarcodeWriter {
        Bitmap write(String contents, int width, int height) throws WriterException;
    }

    public static class ZxingBarcodeWriter implements BarcodeWriter {

        /**
         * These hints are shared by every write of this instance, so setHint also changes all
         * later writes.
         */
        private EnumMap<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        private BarcodeFormat format;

        public ZxingBarcodeWriter(BarcodeFormat format) {
            this.format = format;
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");   // UTF-8 by default
            // Sets the quiet-zone margin in modules, part of which encodeBitmap trims again.
            hints.put(EncodeHintType.MARGIN, 2);
        }

        public void setHint(EncodeHintType hint, Object value) {
            hints.put(hint, value);
        }

        /**
         * Encodes to a BitMatrix, then paints each set module black and every other module white
         * in an RGB_565 bitmap. It crops to the columns between the first and last dark module of
         * the top row, then resizes to width by height. ZXing can return a matrix of another size
         * than requested, which is why the final resize is needed.
         */
        public static Bitmap encodeBitmap(String contents, int width, int height, BarcodeFormat format, Map<EncodeHintType, Object> hints) throws WriterException {
            BitMatrix bitMatrix = new MultiFormatWriter().encode(contents, format, width, height, hints);
            int bw = bitMatrix.getWidth();
            int bh = bitMatrix.getHeight();
            int[] pixels = new int[bw * bh];

            // locate the first and last dark column of the top row to trim the margins
            int x1 = 0;
            int x2 = bw;
            // x1 stays 0 when the top row has no dark module, so the left edge is not trimmed.
            for (int x = 0; x < bw; x++) {
                if (bitMatrix.get(x, 0)) {
                    x1 = x;
                    break;
                }
            }
            // Scans from the right edge down to column 1; x2 stays bw when nothing is found there.
            for (int x = bw; x > 0; x--) {
                if (bitMatrix.get(x, 0)) {
                    x2 = x;
                    break;
                }
            }

            for (int y = 0; y < bh; y++) {
                int offset = y * bw;
                for (int x = 0; x < bw; x++) {
                    boolean bit = bitMatrix.get(x, y);
                    // Opaque black marks a set module; opaque white marks every other one.
                    pixels[offset + x] = bit ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, bw, 0, 0, bw, bh);
            // Crops only when the trimmed span differs from the full bitmap; the height test
            // always matches here, because the bitmap was created bh tall.
            if (x1 != 0 || (x2 - x1) != bitmap.getWidth() || bitmap.getHeight() != bh) {
                bitmap = Bitmap.createBitmap(bitmap, x1, 0, x2 - x1, bh);
            }
            if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                // The false filter argument turns off filtering, so the bars keep hard edges
                // instead of blurring into grey.
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            }
            return bitmap;
        }

        @Override
        public Bitmap write(String contents, int width, int height) throws WriterException {
            // Only a CODE_128 writer whose GS1_FORMAT hint is Boolean.TRUE drops "[" and "]",
            // turning "[01]..." into "01..." before encoding. Every other writer encodes the data
            // as given.
            if(format == BarcodeFormat.CODE_128) {
                if (Boolean.TRUE == hints.get(EncodeHintType.GS1_FORMAT)) {
                    contents = contents.replaceAll("\\[", "").replaceAll("\\]", "");
                }
            }
            return encodeBitmap(contents, width, height, format, hints);
        }
    }


    /**
     * Expects at least five comma-separated fields: an unused first field, the type code, the size
     * category, the declared data length and the barcode data. For example, "B,7,8,5,HELLO"
     * produces a QR code. The width is the target print width in pixels.
     */
    public static BarcodeResult createBarcode(String data, int width)
            throws PrintDataException {
        if (BlankChecker.isBlank(data)) {
            throw new PrintDataException("Barcode Data Invalid");
        }

        // These start empty, so the format-error message can report whichever fields were read
        // before parsing failed.
        int code = 0;
        String scode = "";
        String sdlen = "";
        String sdatalen = "";
        String sbcdata;
        int datalen;
        BarcodeSpec barcodeSpec;
        try {
            // Fewer than five fields raise ArrayIndexOutOfBoundsException, which is reported below
            // as a generic format error.
            String[] datas = data.split(",");
            scode = datas[1];
            sdlen = datas[2];
            sdatalen = datas[3];
            sbcdata = datas[4];
            code = Integer.parseInt(scode);
            int len = Integer.parseInt(sdlen);
            datalen = Integer.parseInt(sdatalen);
            barcodeSpec = BarCodeType.registry.get(code);
            if (barcodeSpec == null) {
                throw new PrintDataException("Barcode Type Not Supported:" + scode);
            }
            // The parsed size goes to the spec as its category, and the ranges check the declared
            // length, not the length of sbcdata.
            if (!barcodeSpec.isValid(sbcdata, len, datalen)) {
                throw new PrintDataException("Barcode Format Invalid:"
                        + String.format("code=%s, size=%s, dataLength=%s", scode, sdlen, sdatalen));
            }
        } catch (NumberFormatException e) {
            // A non-numeric code, size or length lands here, and the message shows the raw text of
            // those fields.
            throw new PrintDataException("Barcode Format Invalid:"
                            + String.format("code=%s, size=%s, dataLength=%s", scode, sdlen, sdatalen));
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            FileLogger.exception(e);
            throw new PrintDataException("Barcode Format Invalid");
        }
        try {
            int scaledWidth;
            int scaledHeight;
            // Mode 2 keeps the full print width; every other mode divides it by the bar ratio, so
            // a ratio below 1 widens the image beyond the print width.
            if(barcodeSpec.getScaleMode() == 2) {
                scaledWidth = width;
            } else {
                scaledWidth = (int) (width / barcodeSpec.getBarRatio(datalen));
            }
            if(barcodeSpec.getScaleMode() == 1) {
                scaledHeight = (int) (width / barcodeSpec.getHeightFactor(datalen));
            } else {
                // Any mode other than 1 makes the height equal the width, giving a square such as
                // 384 by 384 for QR.
                scaledHeight = scaledWidth;
            }
            Bitmap bmp = barcodeSpec.getWriter().write(sbcdata, scaledWidth, scaledHeight);
            return new BarcodeResult(bmp, code, sbcdata);
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.exception(e);
            throw new PrintDataException("Generate Barcode Fail:" + e.getMessage());
        }
    }


    public static class BarcodeResult {
        private Bitmap bitmap;
        private int type;
        private String data;

        public BarcodeResult(Bitmap bitmap, int type, String data) {
            this.bitmap = bitmap;
            this.type = type;
            this.data = data;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getData() {
            return data;
        }

        /**
         * Returns true for the four one-dimensional types only; PDF417, QRCODE and any other code
         * give false.
         */
        public boolean isLinear() {
            return type == BarCodeType.CODE39
                    || type == BarCodeType.CODE128
                    || type == BarCodeType.EAN13
                    || type == BarCodeType.EAN128;
        }
    }
}
