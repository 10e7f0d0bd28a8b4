/*
 * Turns text into barcode bitmaps with the ZXing MultiFormatWriter. Encoding produces a BitMatrix,
 * and each set module becomes an opaque black ARGB pixel while each clear one becomes opaque
 * white. The instance encode methods rethrow WriterException and wrap any other exception in one.
 * The static QR helper instead catches everything and returns null. The instance bitmap path may
 * also crop the image to its set modules through createCenterBitmap. A static table maps integer
 * codes 0 to 16 to ZXing formats.
 */
package com.galvedex.printerlib.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

public class BarcodeEncoder {
    public static final int WHITE = 0xFFFFFFFF;
    public static final int BLACK = 0xFF000000;

    public BarcodeEncoder() {
    }

    /**
     * Builds a QR bitmap from the requested size hint. Any exception is printed and yields null,
     * and unlike createBitmap no cropping is applied, so the margin stays.
     */
    public static Bitmap Create2DCode(String str, int x, int y) {
        Bitmap bitmap = null;
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, x, y);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int row = 0; row < height; row++) {
                for (int column = 0; column < width; column++) {
                    // Row-major layout: the index is row * width + column. For example, row 2,
                    // column 5 of a 100-wide matrix lands at 205.
                    if (matrix.get(column, row)) {
                        pixels[row * width + column] = BLACK;//黑色色块像素设置
                    } else {
                        pixels[row * width + column] = WHITE;// 白色色块像素设置
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public Bitmap encodeBitmap(String str, BarcodeFormat mMessageAlerts, int x,
                               int y) throws WriterException {
        BitMatrix matrix = encode(str, mMessageAlerts, x, y);
        return createBitmap(matrix);
    }

    /**
     * Lets WriterException pass unchanged and turns any other exception, such as an argument error
     * from ZXing, into WriterException, so callers handle a single checked type.
     */
    public BitMatrix encode(String str, BarcodeFormat mMessageAlerts, int x,
                            int y) throws WriterException {
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            return writer.encode(str, mMessageAlerts, x, y);
        } catch (WriterException e) {
            throw e;
        } catch (Exception e) {
            throw new WriterException(e);
        }
    }

    public Bitmap encodeBitmap(String str, BarcodeFormat mMessageAlerts, int x,
                               int y, Map<EncodeHintType, ?> hints) throws WriterException {

        BitMatrix matrix = encode(str, mMessageAlerts, x, y, hints);
        return createBitmap(matrix);
    }

    /**
     * Same as the overload above, with the hints map passed to ZXing, for example to set a margin
     * or character set.
     */
    public BitMatrix encode(String str, BarcodeFormat mMessageAlerts, int x,
                            int y, Map<EncodeHintType, ?> hints) throws WriterException {
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            return writer.encode(str, mMessageAlerts, x, y, hints);
        } catch (WriterException e) {
            throw e;
        } catch (Exception e) {
            throw new WriterException(e);
        }
    }

    /**
     * Fills an ARGB_8888 bitmap from the matrix, then hands it to createCenterBitmap, which may
     * return a cropped copy instead of this bitmap.
     */
    public Bitmap createBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap
                .createBitmap(width, height, Bitmap.Config.ARGB_8888);

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        bitmap = createCenterBitmap(matrix, bitmap);
        return bitmap;
    }

    /**
     * 生成二维码居中的bitmap
     */
    public static Bitmap createCenterBitmap(BitMatrix matrix, Bitmap bitmap) {
        try {
            // These give the first and last set modules, bounding the drawn symbol inside any
            // margin.
            int[] topLeftOfQRCode = matrix.getTopLeftOnBit();
            int[] bottomRightOfQRCode = matrix.getBottomRightOnBit();
            int left = topLeftOfQRCode[0];
            int top = topLeftOfQRCode[1];
            int right = bottomRightOfQRCode[0];
            int bottom = bottomRightOfQRCode[1];
            // Crops only when the symbol starts inside both the left and top margins and has
            // positive width and height. For example, corners (10,10) and (90,90) crop an 80 by 80
            // region from (10,10). Set bits touching the left or top edge, or a failed lookup,
            // return the bitmap unchanged.
            if (left > 0 && top > 0 && left < right && top < bottom) {
                return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
            }
        } catch (Exception pE) {
            pE.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Public mutable map filled once by the static block with keys 0 to 16. A key outside that
     * range returns null.
     */
    public static Map<Integer, BarcodeFormat> barCodeFormat = new HashMap<Integer, BarcodeFormat>();

    static {
        barCodeFormat.put(0, BarcodeFormat.AZTEC);
        barCodeFormat.put(1, BarcodeFormat.CODABAR);
        barCodeFormat.put(2, BarcodeFormat.CODE_39);
        barCodeFormat.put(3, BarcodeFormat.CODE_93);
        barCodeFormat.put(4, BarcodeFormat.CODE_128);
        barCodeFormat.put(5, BarcodeFormat.DATA_MATRIX);
        barCodeFormat.put(6, BarcodeFormat.EAN_8);
        barCodeFormat.put(7, BarcodeFormat.EAN_13);
        barCodeFormat.put(8, BarcodeFormat.ITF);
        barCodeFormat.put(9, BarcodeFormat.MAXICODE);
        barCodeFormat.put(10, BarcodeFormat.PDF_417);
        barCodeFormat.put(11, BarcodeFormat.QR_CODE);
        barCodeFormat.put(12, BarcodeFormat.RSS_14);
        barCodeFormat.put(13, BarcodeFormat.RSS_EXPANDED);
        barCodeFormat.put(14, BarcodeFormat.UPC_A);
        barCodeFormat.put(15, BarcodeFormat.UPC_E);
        barCodeFormat.put(16, BarcodeFormat.UPC_EAN_EXTENSION);
    }
}
