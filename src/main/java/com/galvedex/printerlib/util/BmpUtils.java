/*
 * Turns Android bitmaps into one-bit printer data and works on the images along the way. Most
 * entry points read ARGB pixels row by row, pick a dark or light bit for each pixel with a
 * brightness test, and pack eight pixels per byte behind an 8-byte GS v 0 raster header.
 * draw2PxPoint360 builds ESC * stripes for a fixed 360 by 360 image instead.
 * changeBmpBitCountToFile writes a 1-bit BMP file to the shared static filename, and
 * changeBmpBitCount reads that same file back, so the write must finish before the read. The
 * remaining helpers handle grayscale conversion, dithering, slicing into strips, JPEG size
 * reduction and saving.
 */
package com.galvedex.printerlib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.galvedex.print.barcode.BitmapEncoder;
import com.galvedex.print.barcode.ImagePreprocessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class BmpUtils {
    public static final String TAG = "IminPrintUtils_bit";
    /**
     * Relative path shared by changeBmpBitCountToFile, which writes it, and changeBmpBitCount,
     * which decodes it. It is public and mutable, so reassigning it moves both ends at once.
     */
    public static String filename = "sdcard/print_img.bmp";
    public Context mContext;

    public BmpUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Returns ARGB colors in row-major order, so pixel (x, y) is at y * width + x. The stride
     * equals the width, so no gaps are left between rows.
     */
    public static int[] getPixelsByBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    /**
     * Wraps the output of BitmapEncoder.toBytes in a GS v 0 header with mode 0. The header gives
     * the width in bytes and the height in dots, each as a little-endian two-byte value. The
     * payload is copied after the eight header bytes unchanged.
     */
    public static byte[] drawEscPDF(Bitmap bitmap) {
        int width;
        // Width in bytes is the pixel width divided by 8, rounded up, so 385 pixels gives 49 bytes
        // and 384 gives 48.
        if (bitmap.getWidth() % 8 == 0) {
            width = bitmap.getWidth() / 8;
        } else {
            width = (bitmap.getWidth() / 8) + 1;
        }
        int height = bitmap.getHeight();
        byte[] bytes = BitmapEncoder.toBytes(bitmap);
        byte[] imgBytes = new byte[bytes.length + 8];
        // GS v 0 raster image header
        imgBytes[0] = 29;
        imgBytes[1] = 118;
        imgBytes[2] = 48;
        imgBytes[3] = 0;
        // Low byte then high byte: a width of 300 bytes is stored as 44, 1 (44 + 256).
        imgBytes[4] = (byte) (width % 256);
        imgBytes[5] = (byte) (width / 256);
        imgBytes[6] = (byte) (height % 256);
        imgBytes[7] = (byte) (height / 256);
        for (int i = 0; i < bytes.length; i++) {
            imgBytes[8 + i] = bytes[i];
        }
        return imgBytes;
    }

    /**
     * Scales the image to the requested width, passes it through ImagePreprocessor and
     * BitmapEncoder, then packs it as GS v 0 raster data with m as the mode byte. A pixel becomes
     * a set bit (a dot) when its weighted luminance is below 128.
     */
    public static byte[] getBitmapByte(Bitmap bitmap, int m, int imageWidth, boolean backColor) {
        // Rounds the target width up to a multiple of 8, so 383 becomes 384.
        int imgWidth = ((imageWidth + 7) / 8) * 8;
        // Keeps the aspect ratio with integer division. A 200x100 source at width 384 gives 38400
        // / 200 = 192 rows.
        int imgHeight = (bitmap.getHeight() * imgWidth) / bitmap.getWidth();
        Bitmap bitmap2 = ImagePreprocessor.preprocess(bitmap);
        Bitmap newBitmap = BitmapEncoder.resize(bitmap2, imgWidth, imgHeight);
        Bitmap newBitmap2 = BitmapEncoder.convert(newBitmap, backColor);
        int nWidthBytes = (int) Math.ceil(newBitmap2.getWidth() / 8.0f);
        int index = 0 + 1;
        // Eight header bytes plus one byte per 8 pixels per row. The bytes are counted from the
        // converted bitmap, not from the requested size.
        byte[] imgBytes = new byte[(newBitmap2.getHeight() * nWidthBytes) + 8];
        imgBytes[0] = 29;
        int index2 = index + 1;
        imgBytes[index] = 118;
        int index3 = index2 + 1;
        imgBytes[index2] = 48;
        int index4 = index3 + 1;
        // The mode byte is cast straight to a byte, so only its low 8 bits are kept.
        imgBytes[index3] = (byte) m;
        int index5 = index4 + 1;
        imgBytes[index4] = (byte) (nWidthBytes % 256);
        int index6 = index5 + 1;
        imgBytes[index5] = (byte) (nWidthBytes / 256);
        int index7 = index6 + 1;
        imgBytes[index6] = (byte) (newBitmap2.getHeight() % 256);
        int index8 = index7 + 1;
        imgBytes[index7] = (byte) (newBitmap2.getHeight() / 256);
        int imgHeight2 = newBitmap2.getHeight();
        int imgWidth2 = newBitmap2.getWidth();
        int[] pixels = new int[imgHeight2 * imgWidth2];
        newBitmap2.getPixels(pixels, 0, imgWidth2, 0, 0, imgWidth2, imgHeight2);
        // Pixel data starts right after the header at offset 8. Each pass of the middle loop fills
        // exactly one byte, so row i occupies bytes 8 + i * nWidthBytes onward.
        int index9 = index8;
        for (int i = 0; i < imgHeight2; i++) {
            for (int j = 0; j < nWidthBytes; j++) {
                for (int k = 0; k < 8; k++) {
                    int l = (j * 8) + k;
                    // Positions past the real width are skipped without a shift. If the width is
                    // not a multiple of 8, the trailing pixels of a row therefore sit in the low
                    // bits of that row's last byte.
                    if (l < imgWidth2) {
                        int greyInt = pixels[(i * imgWidth2) + l];
                        double bluePixelValue = (greyInt & 255) * 0.114d;
                        double greenPixelValue = ((greyInt & 65280) >> 8) * 0.587d;
                        double redPixelValue = ((greyInt & 16711680) >> 16) * 0.299d;
                        // Pure red 0xFFFF0000 gives 255 * 0.299 = 76.2, truncated to 76. That is
                        // below 128, so it prints as a dot.
                        int pixelValue = (int) (bluePixelValue + (greenPixelValue + redPixelValue));
                        // Shifting left before setting or clearing the low bit puts the leftmost
                        // of the 8 pixels in the most significant bit once all 8 have been shifted
                        // in.
                        if (pixelValue < 128) {
                            imgBytes[index9] = (byte) ((imgBytes[index9] << 1) | 1);
                        } else {
                            imgBytes[index9] = (byte) ((imgBytes[index9] << 1) & 254);
                        }
                    }
                }
                index9++;
            }
        }
        return imgBytes;
    }

    /**
     * Rounds up to a multiple of align, which must be a power of two for the mask to work:
     * alignUp(13, 8) = ~7 & 20 = 16.
     */
    public final int alignUp(int bytes, int align) {
        int oneBytes = align - 1;
        return (~oneBytes) & (oneBytes + bytes);
    }

    /**
     * Clears the low bits, rounding down to a multiple of a power-of-two align: ROUND_DOWN(13, 8)
     * = 8 and ROUND_DOWN(16, 8) = 16.
     */
    public static int ROUND_DOWN(int bytes, int align) {
        return (~(align - 1)) & bytes;
    }

    /**
     * Returns null when the width is already a multiple of 8, and callers must treat null as "use
     * the original". Otherwise it returns a filtered copy whose width is rounded down to a
     * multiple of 8, with the height unchanged.
     */
    public static Bitmap alterSizeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        // compareVal is 8 only when width % 8 is 0, so for example 203 goes on to be resized while
        // 200 returns early.
        int compareVal = width % 8 == 0 ? 8 : width % 8;
        if (compareVal == 8) {
            LogUtils.e(TAG, "don't need change size");
            return null;
        }
        // Widths below 8 round down to 0 here. For 203 this gives 200, a horizontal scale of about
        // 0.985.
        int newWidth = ROUND_DOWN(width, 8);
        LogUtils.e(TAG, "newWidth:" + newWidth);
        int height = bitmap.getHeight();
        int newHeight = height;
        float scaleWidth = ((float) newWidth) / bitmap.getWidth();
        float scaleHeight = ((float) newHeight) / bitmap.getHeight();
        LogUtils.e(TAG, "scaleWidth:" + scaleWidth + "scaleHeight:" + scaleHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return newbm;
    }

    /**
     * Writes the 1-bit BMP through changeBmpBitCountToFile, then decodes that file from filename.
     * The result is null when decoding yields nothing, for example when the write did not happen.
     */
    public static Bitmap changeBmpBitCount(Bitmap mBitmapSrc) {
        changeBmpBitCountToFile(mBitmapSrc);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap mBitmapNew = BitmapFactory.decodeStream(fis);
        if (mBitmapNew == null) {
            return null;
        }
        return mBitmapNew;
    }

    /**
     * Converts a bitmap to a 1-bit BMP file at filename. The file holds a file header, an info
     * header, a two-color palette, and bottom-up pixel rows padded to 4 bytes. A null source only
     * logs and returns. I/O errors are logged and the method returns normally, so callers cannot
     * learn of a failure from it.
     */
    public static void changeBmpBitCountToFile(Bitmap mBitmapSrc) {
        if (mBitmapSrc == null) {
            LogUtils.e(TAG, "mBitmapSrc is null");
            return;
        }
        // A null result means the width already needed no change, so the original bitmap is used
        // as is.
        Bitmap mBitmapSrcNew = alterSizeBitmap(mBitmapSrc);
        if (mBitmapSrcNew != null) {
            LogUtils.e(TAG, "mBitmapSrcNew.isMutable():" + mBitmapSrcNew.isMutable());
        } else {
            LogUtils.e(TAG, "mBitmapSrcNew is null");
            mBitmapSrcNew = mBitmapSrc;
        }
        int w = mBitmapSrcNew.getWidth();
        int h = mBitmapSrcNew.getHeight();
        int wh = w * h;
        // One bit per pixel. w is a multiple of 8 here for any width of 8 or more, because
        // alterSizeBitmap has already rounded it down. Each row of w / 8 bytes is padded to a
        // multiple of 4, so 200x100 gives 28 x 100 = 2800 data bytes.
        int bufferSize = ((((w / 8) + 3) / 4) * 4) * h;
        LogUtils.e(TAG, "width*height:" + w + "*" + h);
        LogUtils.e(TAG, "bufferSize:" + bufferSize);
        LogUtils.e(TAG, "filename:" + filename);
        int[] buffer = new int[wh];
        mBitmapSrcNew.getPixels(buffer, 0, w, 0, 0, w, h);
        FileOutputStream fos = null;
        try {
            // Any existing file is deleted and created again before the stream opens, so no bytes
            // from an older image remain.
            File myFile = new File(filename);
            boolean create;
            if (!myFile.exists()) {
                create = myFile.createNewFile();
            } else {
                myFile.delete();
                create = myFile.createNewFile();
            }
            LogUtils.d(TAG, "create file:" + create);
            fos = new FileOutputStream(filename);
            // 14-byte file header + 40-byte info header + 8-byte palette = 62
            fos.write(getBitmapHeader(62, bufferSize + 62));
            fos.write(getBitmapInfoHeader(w, h));
            // two-entry palette: white, black
            fos.write(new byte[]{-1, -1, -1, 0, 0, 0, 0, 0});
            // Pixel data must come last, right after the palette, because the file header points
            // at offset 62.
            fos.write(rgbToGrayData(w, h, buffer));
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            LogUtils.d(TAG, "" + e.toString());
        } catch (IOException e2) {
            LogUtils.d(TAG, "" + e2.toString());
        }
    }

    /**
     * Builds the 40-byte BMP info header: header size 40, width, a positive height meaning
     * bottom-up rows, 1 plane, 1 bit per pixel, no compression and zero for the remaining fields.
     * A zero color count means the palette is the full 2 entries for 1 bit.
     */
    public static byte[] getBitmapInfoHeader(int w, int h) {
        byte[] b = new byte[40];
        byte[] tmp = writeInt(40);
        System.arraycopy(tmp, 0, b, 0, tmp.length);
        byte[] tmp2 = writeInt(w);
        System.arraycopy(tmp2, 0, b, 4, tmp2.length);
        byte[] tmp3 = writeInt(h);
        System.arraycopy(tmp3, 0, b, 8, tmp3.length);
        // Each writeInt copies four bytes, so the copy at offset 14 overwrites bytes 14 and 15 of
        // this one, and the copy at 16 clears 16 and 17 of the next. The net result is the
        // two-byte values planes = 1 and bit count = 1, and it depends on keeping this order.
        byte[] tmp4 = writeInt(1);
        System.arraycopy(tmp4, 0, b, 12, tmp4.length);
        byte[] tmp5 = writeInt(1);
        System.arraycopy(tmp5, 0, b, 14, tmp5.length);
        byte[] tmp6 = writeInt(0);
        System.arraycopy(tmp6, 0, b, 16, tmp6.length);
        byte[] tmp7 = writeInt(0);
        System.arraycopy(tmp7, 0, b, 20, tmp7.length);
        byte[] tmp8 = writeInt(0);
        System.arraycopy(tmp8, 0, b, 24, tmp8.length);
        byte[] tmp9 = writeInt(0);
        System.arraycopy(tmp9, 0, b, 28, tmp9.length);
        byte[] tmp10 = writeInt(0);
        System.arraycopy(tmp10, 0, b, 32, tmp10.length);
        byte[] tmp11 = writeInt(0);
        System.arraycopy(tmp11, 0, b, 36, tmp11.length);
        return b;
    }

    /**
     * Builds the 14-byte BMP file header: the two signature bytes, total file size, four reserved
     * zeros, then the offset of the pixel data. Numbers are stored little-endian.
     */
    public static byte[] getBitmapHeader(int offset, int totalSize) {
        byte[] b = new byte[14];
        b[0] = 66;
        b[1] = 77;
        // Little-endian means the least significant byte comes first, so 2862 is written as 46,
        // 11, 0, 0.
        b[2] = (byte) (totalSize & 255);
        b[3] = (byte) ((totalSize >> 8) & 255);
        b[4] = (byte) ((totalSize >> 16) & 255);
        b[5] = (byte) ((totalSize >> 24) & 255);
        b[6] = 0;
        b[7] = 0;
        b[8] = 0;
        b[9] = 0;
        b[10] = (byte) (offset & 255);
        b[11] = (byte) ((offset >> 8) & 255);
        b[12] = (byte) ((offset >> 16) & 255);
        b[13] = (byte) ((offset >> 24) & 255);
        return b;
    }

    /**
     * Four bytes, least significant first, which is the byte order BMP headers use.
     */
    public static byte[] writeInt(int v) {
        byte[] a = new byte[4];
        a[0] = (byte) (v & 255);
        a[1] = (byte) ((v >> 8) & 255);
        a[2] = (byte) ((v >> 16) & 255);
        a[3] = (byte) ((v >> 24) & 255);
        return a;
    }

    /**
     * Two bytes, least significant first.
     */
    public final byte[] writeShort(int v) {
        byte[] a = new byte[2];
        a[0] = (byte) (v & 255);
        a[1] = (byte) ((v >> 8) & 255);
        return a;
    }

    /**
     * Decodes a raw resource and writes it out as a 1-bit BMP through changeBmpBitCountToFile. The
     * output goes to the static filename. The DCIM directory found here is only logged.
     */
    public void writeToFileTest(Context context, int resId) {
        File[] files = ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_DCIM);
        String apppath = files[0].getAbsolutePath();
        LogUtils.d(TAG, "directory:" + apppath);
        apppath.concat("/test.png");
        apppath.concat("/test3.bmp");
        Bitmap mBitmapSrc = null;
        try {
            InputStream ins2 = context.getResources().openRawResource(resId);
            mBitmapSrc = BitmapFactory.decodeStream(ins2);
            LogUtils.e(TAG, "mBitmapSrc.isMutable():" + mBitmapSrc.isMutable());
            ins2.close();
        } catch (FileNotFoundException e3) {
            LogUtils.d(TAG, "" + e3.toString());
        } catch (IOException e4) {
            LogUtils.d(TAG, "" + e4.toString());
        }
        // If the resource could not be opened, mBitmapSrc stays null, and changeBmpBitCountToFile
        // logs that and returns.
        changeBmpBitCountToFile(mBitmapSrc);
    }

    /**
     * Packs ARGB pixels into bottom-up BMP rows at 1 bit per pixel. A bit is 1 when RGB2Gray finds
     * the pixel dark (gray below 200), and 1 selects the black palette entry written by
     * changeBmpBitCountToFile.
     */
    public static byte[] rgbToGrayData(int width, int height, int[] buffer) {
        // Row stride in bytes is width / 8 rounded up to a multiple of 4. A width of 200 gives 25
        // rounded to 28, which matches bufferSize in changeBmpBitCountToFile.
        int w = (((width / 8) + 3) / 4) * 4;
        LogUtils.d(TAG, "b:" + w);
        byte[] data = new byte[w * height];
        int loopIndex = 0;
        // BMP rows are stored bottom-up
        for (int h = height - 1; h >= 0; h--) {
            // The last source row is written first into output row 0, as loopIndex counts output
            // rows upward from 0.
            int y_offset = width * h;
            for (int x = 0; x < width; x++) {
                // Alpha is ignored here. Only the red, green and blue bytes decide the bit.
                byte pix = RGB2Gray((buffer[x + y_offset] & 16711680) >> 16, (buffer[x + y_offset] & 65280) >> 8, buffer[x + y_offset] & 255);
                // Each output row starts at a multiple of w bytes (padded to 4) and is packed most
                // significant bit first. For example, width 16, output row 0, x = 9 lands in byte
                // 1 at bit 6.
                int index = (loopIndex * w) + (x / 8);
                int offset = 7 - (x % 8);
                // The array starts zeroed and bits are only OR-ed in, so light pixels just leave
                // their bit at 0.
                data[index] = (byte) ((pix << offset) | data[index]);
            }
            loopIndex++;
        }
        return data;
    }

    /**
     * Decodes an image file and packs it as GS v 0 raster data through printDiskImagefile. Files
     * that are not BMP are first dithered by convertToBlackWhite, which also limits the width to
     * 640. Returns null when the file cannot be decoded.
     */
    public static byte[] printDiskImagefilePath(String path) {
        byte[] result = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(fis);
        if (bitmap == null) {
            return null;
        }
        // The suffix is everything after the first dot of the whole path, taken in its original
        // case. "x.bmp" takes the direct branch, while "X.BMP" or "/a.b/x.bmp" (suffix "b/x.bmp")
        // take the dithering branch.
        String str = path.toLowerCase();
        int pos = str.indexOf(".");
        String suffix = path.substring(pos + 1);
        if (!suffix.equals("bmp")) {
            Bitmap mBitmapNew = convertToBlackWhite(bitmap);
            int width = mBitmapNew.getWidth();
            int height = mBitmapNew.getHeight();
            int[] buffer = new int[width * height];
            mBitmapNew.getPixels(buffer, 0, width, 0, 0, width, height);
            result = printDiskImagefile(buffer, width, height);
        } else {
            int width2 = bitmap.getWidth();
            int height2 = bitmap.getHeight();
            int[] pixels = new int[width2 * height2];
            bitmap.getPixels(pixels, 0, width2, 0, 0, width2, height2);
            result = printDiskImagefile(pixels, width2, height2);
        }
        return result;
    }

    /**
     * Packs a row-major ARGB buffer into a GS v 0 command with mode 0. A bit is set when
     * getPixelBlackWhiteValue returns 1, meaning the pixel is not fully transparent and has a
     * luminance of at most 180. The buffer must hold bitmapWidth * bitmapHeight pixels with no row
     * padding.
     */
    public static byte[] printDiskImagefile(int[] buffer, int bitmapWidth, int bitmapHeight) {
        int i;
        // xWidth is the byte count per row rounded up, and differ is the number of pixels in a
        // partial last byte, so a width of 20 gives xWidth 3 and differ 4.
        int xWidth = bitmapWidth / 8;
        int differ = bitmapWidth % 8;
        if (differ > 0) {
            xWidth++;
        }
        byte[] imgBytes = new byte[(xWidth * bitmapHeight) + 8];
        int index = 0 + 1;
        imgBytes[0] = 29;
        int index2 = index + 1;
        imgBytes[index] = 118;
        int index3 = index2 + 1;
        imgBytes[index2] = 48;
        int index4 = index3 + 1;
        imgBytes[index3] = 0;
        int index5 = index4 + 1;
        imgBytes[index4] = (byte) xWidth;
        int index6 = index5 + 1;
        imgBytes[index5] = (byte) (xWidth >> 8);
        int index7 = index6 + 1;
        imgBytes[index6] = (byte) bitmapHeight;
        int index8 = index7 + 1;
        imgBytes[index7] = (byte) (bitmapHeight >> 8);
        int p = 0;
        int s = index8;
        // Each row uses exactly bitmapWidth pixels. There are xWidth - 1 full bytes of 8, then a
        // last byte of differ pixels, or of 8 when differ is 0. For width 20 that is 2 * 8 + 4 =
        // 20.
        for (int i2 = 0; i2 < bitmapHeight; i2++) {
            // The full bytes are built most significant bit first, with the leftmost pixel
            // weighted 128 and the eighth weighted 1.
            for (i = 0; i < xWidth - 1; i++) {
                int p2 = p + 1;
                int k = 0 | (getPixelBlackWhiteValue(buffer[p]) == 1 ? 128 : 0);
                int p3 = p2 + 1;
                int k2 = k | (getPixelBlackWhiteValue(buffer[p2]) == 1 ? 64 : 0);
                int p4 = p3 + 1;
                int k3 = k2 | (getPixelBlackWhiteValue(buffer[p3]) == 1 ? 32 : 0);
                int p5 = p4 + 1;
                int k4 = k3 | (getPixelBlackWhiteValue(buffer[p4]) == 1 ? 16 : 0);
                int p6 = p5 + 1;
                int k5 = k4 | (getPixelBlackWhiteValue(buffer[p5]) == 1 ? 8 : 0);
                int p7 = p6 + 1;
                int k6 = k5 | (getPixelBlackWhiteValue(buffer[p6]) == 1 ? 4 : 0);
                int p8 = p7 + 1;
                int k7 = k6 | (getPixelBlackWhiteValue(buffer[p7]) == 1 ? 2 : 0);
                p = p8 + 1;
                int k8 = k7 | (getPixelBlackWhiteValue(buffer[p8]) != 1 ? 0 : 1);
                imgBytes[s] = (byte) k8;
                s++;
            }
            // The last byte of each row is handled separately so a partial byte can be
            // left-aligned.
            int k9 = 0;
            // With differ 0 the loop counts i from 8 down to 1 and packs 8 pixels into bits 7 to
            // 0. Otherwise the differ pixels fill the top bits and the rest stay 0: 4 leftover
            // pixels use bits 7 to 4.
            if (differ == 0) {
                for (i = 8; i > differ; i--) {
                    int p9 = p + 1;
                    if (getPixelBlackWhiteValue(buffer[p]) == 1) {
                        k9 += 1 << (i - 1);
                    }
                    p = p9;
                }
            } else {
                for (i = 0; i < differ; i++) {
                    int p10 = p + 1;
                    if (getPixelBlackWhiteValue(buffer[p]) == 1) {
                        k9 += 1 << (7 - i);
                    }
                    p = p10;
                }
            }
            imgBytes[s] = (byte) k9;
            s++;
        }
        return imgBytes;
    }

    /**
     * Same layout and packing as printDiskImagefile, with a different dark test. A pixel prints
     * when its signed ARGB value is below -1. That covers every color with alpha of 128 or more
     * except opaque white (-1). For example, 0xFFFEFEFE prints, while 0x7F000000 is positive and
     * does not.
     */
    public static byte[] printDiskImagefile1(int[] buffer, int bitmapWidth, int bitmapHeight) {
        int i;
        int xWidth = bitmapWidth / 8;
        int differ = bitmapWidth % 8;
        if (differ > 0) {
            xWidth++;
        }
        byte[] imgBytes = new byte[(xWidth * bitmapHeight) + 8];
        int index = 0 + 1;
        imgBytes[0] = 29;
        int index2 = index + 1;
        imgBytes[index] = 118;
        int index3 = index2 + 1;
        imgBytes[index2] = 48;
        int index4 = index3 + 1;
        imgBytes[index3] = 0;
        int index5 = index4 + 1;
        imgBytes[index4] = (byte) xWidth;
        int index6 = index5 + 1;
        imgBytes[index5] = (byte) (xWidth >> 8);
        int index7 = index6 + 1;
        imgBytes[index6] = (byte) bitmapHeight;
        int index8 = index7 + 1;
        imgBytes[index7] = (byte) (bitmapHeight >> 8);
        int p = 0;
        int s = index8;
        for (int i2 = 0; i2 < bitmapHeight; i2++) {
            for (i = 0; i < xWidth - 1; i++) {
                int p2 = p + 1;
                // Comparing the signed int is the whole test: opaque black 0xFF000000 is
                // -16777216, which is less than -1, so it gives a set bit.
                int k = 0 | (buffer[p] < -1 ? 128 : 0);
                int p3 = p2 + 1;
                int k2 = k | (buffer[p2] < -1 ? 64 : 0);
                int p4 = p3 + 1;
                int k3 = k2 | (buffer[p3] < -1 ? 32 : 0);
                int p5 = p4 + 1;
                int k4 = k3 | (buffer[p4] < -1 ? 16 : 0);
                int p6 = p5 + 1;
                int k5 = k4 | (buffer[p5] < -1 ? 8 : 0);
                int p7 = p6 + 1;
                int k6 = k5 | (buffer[p6] < -1 ? 4 : 0);
                int p8 = p7 + 1;
                int k7 = k6 | (buffer[p7] < -1 ? 2 : 0);
                p = p8 + 1;
                int k8 = k7 | (buffer[p8] < -1 ? 1 : 0);
                imgBytes[s] = (byte) k8;
                s++;
            }
            int k9 = 0;
            if (differ == 0) {
                for (i = 8; i > differ; i--) {
                    int p9 = p + 1;
                    if (buffer[p] < -1) {
                        k9 += 1 << (i - 1);
                    }
                    p = p9;
                }
            } else {
                for (i = 0; i < differ; i++) {
                    int p10 = p + 1;
                    if (buffer[p] < -1) {
                        k9 += 1 << (7 - i);
                    }
                    p = p10;
                }
            }
            imgBytes[s] = (byte) k9;
            s++;
        }
        return imgBytes;
    }

    /**
     * Byte for byte the same algorithm as printDiskImagefile1, so the two return the same array
     * for the same input.
     */
    public static byte[] printDiskAlphaImagefile(int[] buffer, int bitmapWidth, int bitmapHeight) {
        int i;
        int xWidth = bitmapWidth / 8;
        int differ = bitmapWidth % 8;
        if (differ > 0) {
            xWidth++;
        }
        byte[] imgBytes = new byte[(xWidth * bitmapHeight) + 8];
        int index = 0 + 1;
        imgBytes[0] = 29;
        int index2 = index + 1;
        imgBytes[index] = 118;
        int index3 = index2 + 1;
        imgBytes[index2] = 48;
        int index4 = index3 + 1;
        imgBytes[index3] = 0;
        int index5 = index4 + 1;
        imgBytes[index4] = (byte) xWidth;
        int index6 = index5 + 1;
        imgBytes[index5] = (byte) (xWidth >> 8);
        int index7 = index6 + 1;
        imgBytes[index6] = (byte) bitmapHeight;
        int index8 = index7 + 1;
        imgBytes[index7] = (byte) (bitmapHeight >> 8);
        int p = 0;
        int s = index8;
        for (int i2 = 0; i2 < bitmapHeight; i2++) {
            for (i = 0; i < xWidth - 1; i++) {
                int p2 = p + 1;
                int k = 0 | (buffer[p] < -1 ? 128 : 0);
                int p3 = p2 + 1;
                int k2 = k | (buffer[p2] < -1 ? 64 : 0);
                int p4 = p3 + 1;
                int k3 = k2 | (buffer[p3] < -1 ? 32 : 0);
                int p5 = p4 + 1;
                int k4 = k3 | (buffer[p4] < -1 ? 16 : 0);
                int p6 = p5 + 1;
                int k5 = k4 | (buffer[p5] < -1 ? 8 : 0);
                int p7 = p6 + 1;
                int k6 = k5 | (buffer[p6] < -1 ? 4 : 0);
                int p8 = p7 + 1;
                int k7 = k6 | (buffer[p7] < -1 ? 2 : 0);
                p = p8 + 1;
                int k8 = k7 | (buffer[p8] < -1 ? 1 : 0);
                imgBytes[s] = (byte) k8;
                s++;
            }
            int k9 = 0;
            if (differ == 0) {
                for (i = 8; i > differ; i--) {
                    int p9 = p + 1;
                    if (buffer[p] < -1) {
                        k9 += 1 << (i - 1);
                    }
                    p = p9;
                }
            } else {
                for (i = 0; i < differ; i++) {
                    int p10 = p + 1;
                    if (buffer[p] < -1) {
                        k9 += 1 << (7 - i);
                    }
                    p = p10;
                }
            }
            imgBytes[s] = (byte) k9;
            s++;
        }
        return imgBytes;
    }

    /**
     * Returns 0 (no dot) for a fully transparent pixel or one whose weighted luminance is above
     * 180, and 1 otherwise. Opaque mid-gray 0xFF808080 gives 128 * (0.11 + 0.59 + 0.3) = 128, so
     * it returns 1.
     */
    public static int getPixelBlackWhiteValue(int colorValue) {
        int alpha = (colorValue >> 24) & 255;
        // Transparency is checked first, so a transparent black pixel still counts as white.
        if (alpha == 0 || (int) (((colorValue & 255) * 0.11d) + ((((colorValue >> 8) & 255) * 0.59d) + (((colorValue >> 16) & 255) * 0.3d))) > 180) {
            return 0;
        }
        return 1;
    }

    /**
     * Returns a new array holding the same bytes that getBMPImageFileByte produced, copied one
     * element at a time.
     */
    public final byte[] copyBMPImageFileBytes(int[] buffer, int bitmapWidth, int bitmapHeight) {
        byte[] bytes = getBMPImageFileByte(buffer, bitmapWidth, bitmapHeight);
        int size = bytes.length;
        if (size == 0) {
            return null;
        }
        byte[] copy = new byte[size];
        for (int i = 0; i < size; i++) {
            copy[i] = bytes[i];
        }
        return copy;
    }

    /**
     * Same output as printDiskImagefile1, with the 8 header bytes written at fixed offsets instead
     * of through a running index.
     */
    public static byte[] getBMPImageFileByte(int[] buffer, int bitmapWidth, int bitmapHeight) {
        int i;
        int xWidth = bitmapWidth / 8;
        int differ = bitmapWidth % 8;
        if (differ > 0) {
            xWidth++;
        }
        byte[] imgBytes = new byte[(xWidth * bitmapHeight) + 8];
        imgBytes[0] = 29;
        imgBytes[1] = 118;
        imgBytes[2] = 48;
        imgBytes[3] = 0;
        imgBytes[4] = (byte) xWidth;
        imgBytes[5] = (byte) (xWidth >> 8);
        imgBytes[6] = (byte) bitmapHeight;
        imgBytes[7] = (byte) (bitmapHeight >> 8);
        int p = 0;
        int s = 8;
        for (int i2 = 0; i2 < bitmapHeight; i2++) {
            for (i = 0; i < xWidth - 1; i++) {
                int p2 = p + 1;
                int k = 0 | (buffer[p] < -1 ? 128 : 0);
                int p3 = p2 + 1;
                int k2 = k | (buffer[p2] < -1 ? 64 : 0);
                int p4 = p3 + 1;
                int k3 = k2 | (buffer[p3] < -1 ? 32 : 0);
                int p5 = p4 + 1;
                int k4 = k3 | (buffer[p4] < -1 ? 16 : 0);
                int p6 = p5 + 1;
                int k5 = k4 | (buffer[p5] < -1 ? 8 : 0);
                int p7 = p6 + 1;
                int k6 = k5 | (buffer[p6] < -1 ? 4 : 0);
                int p8 = p7 + 1;
                int k7 = k6 | (buffer[p7] < -1 ? 2 : 0);
                p = p8 + 1;
                int k8 = k7 | (buffer[p8] < -1 ? 1 : 0);
                imgBytes[s] = (byte) k8;
                s++;
            }
            int k9 = 0;
            if (differ == 0) {
                for (i = 8; i > differ; i--) {
                    int p9 = p + 1;
                    if (buffer[p] < -1) {
                        k9 += 1 << (i - 1);
                    }
                    p = p9;
                }
            } else {
                for (i = 0; i < differ; i++) {
                    int p10 = p + 1;
                    if (buffer[p] < -1) {
                        k9 += 1 << (7 - i);
                    }
                    p = p10;
                }
            }
            imgBytes[s] = (byte) k9;
            s++;
        }
        return imgBytes;
    }

    /**
     * Reads every pixel of the bitmap with stride equal to its width and packs it with the signed
     * below -1 test of getBMPImageFileByte.
     */
    public static byte[] getBMPByte(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return getBMPImageFileByte(pixels, w, h);
    }

    /**
     * Makes a black and white bitmap by error diffusion, using only the red channel as the gray
     * level. Pixels at 128 or above turn white, and the remaining error is spread to neighbors not
     * yet visited. The result has RGB_565 format and is at most 640 pixels wide.
     */
    public static Bitmap convertToBlackWhite(Bitmap bmp) {
        System.out.println(bmp.getConfig());
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // Limiting the width also limits the region read by getPixels, so wider images lose every
        // column from 640 onward, not just get scaled.
        if (width > 640) {
            width = 640;
        }
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] gray = new int[height * width];
        try {
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    // Only red is taken as the gray value. Pure blue 0xFF0000FF reads as 0 and
                    // becomes black.
                    gray[(i * width) + j] = (pixels[(i * width) + j] & 16711680) >> 16;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "PrintBmp:" + e.getMessage());
        }
        // threshold with error diffusion to the right and lower neighbours
        for (int i2 = 0; i2 < height; i2++) {
            for (int j2 = 0; j2 < width; j2++) {
                int grayPixel = gray[(width * i2) + j2];
                // A white pixel carries error g - 255, which is zero or negative; a black one
                // carries g. Gray 100 goes black and pushes 100 * 3 / 8 = 37 right, 37 down and
                // 100 / 4 = 25 diagonally.
                if (grayPixel >= 128) {
                    pixels[(i2 * width) + j2] = -1;
                    grayPixel -= 255;
                } else {
                    pixels[(i2 * width) + j2] = -16777216;
                }
                // Away from the edges the weights are 3/8 right, 3/8 down and 1/4 down-right. The
                // last column only pushes down, and the bottom row only pushes right with 1/4. The
                // bottom-right pixel passes nothing on.
                if (j2 < width - 1 && i2 < height - 1) {
                    gray[(i2 * width) + j2 + 1] = gray[((i2 * width) + j2) + 1] + ((grayPixel * 3) / 8);
                    gray[(((i2 + 1) * width) + j2) + 0] = gray[(((i2 + 1) * width) + j2) + 0] + ((grayPixel * 3) / 8);
                    gray[(((i2 + 1) * width) + j2) + 1] = gray[(((i2 + 1) * width) + j2) + 1] + (grayPixel / 4);
                } else if (j2 == width - 1 && i2 < height - 1) {
                    gray[(((i2 + 1) * width) + j2) + 0] = gray[(((i2 + 1) * width) + j2) + 0] + ((grayPixel * 3) / 8);
                } else if (j2 < width - 1 && i2 == height - 1) {
                    gray[(i2 * width) + j2 + 1] = gray[((i2 * width) + j2) + 1] + (grayPixel / 4);
                }
            }
        }
        // -1 stands for opaque white 0xFFFFFFFF and -16777216 for opaque black 0xFF000000, and
        // both map exactly into RGB_565.
        Bitmap grayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        grayBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // The thumbnail is asked for at the bitmap's own width and height, so the size stays the
        // same.
        Bitmap grayBitmap2 = ThumbnailUtils.extractThumbnail(grayBitmap, width, height);
        return grayBitmap2;
    }

    /**
     * Returns 1 when RGB2Gray rates the pixel as dark (gray below 200) and 0 otherwise. Alpha is
     * not looked at.
     */
    public static byte px2Byte(int x, int y, Bitmap bit) {
        int pixel = bit.getPixel(x, y);
        if (RGB2Gray((16711680 & pixel) >> 16, (65280 & pixel) >> 8, pixel & 255) == 1) {
            return (byte) 1;
        }
        return (byte) 0;
    }

    /**
     * Builds 15 ESC * stripes, each 24 dots tall and 360 columns wide, covering the top-left 360
     * by 360 pixels. Each column is 3 bytes, top dot in the most significant bit, and each stripe
     * ends in a line feed. getBitmap produces bitmaps of exactly this size.
     */
    public static byte[] draw2PxPoint360(Bitmap bitmap) {
        int k = 0;
        // Each stripe is 5 header bytes, 360 * 3 data bytes and 1 line feed, which is 1086 bytes,
        // and 15 * 1086 = 16290.
        byte[] buffer = new byte[16290];
        for (int i = 0; i < 15; i++) {
            // ESC * 33 nL nH: 24-dot double-density bit image, 360 columns
            int j = k + 1;
            buffer[k] = 27;
            int k2 = j + 1;
            buffer[j] = 42;
            int k3 = k2 + 1;
            buffer[k2] = 33;
            int k4 = k3 + 1;
            // Column count 104 + 1 * 256 = 360.
            buffer[k3] = (byte) 104;
            k = k4 + 1;
            buffer[k4] = 1;
            for (int j2 = 0; j2 < 360; j2++) {
                for (int k1 = 0; k1 < 3; k1++) {
                    for (int l = 0; l < 8; l++) {
                        byte px = px2Byte(j2, (i * 24) + (k1 * 8) + l, bitmap);
                        // Adding the byte to itself doubles it, which shifts left by one, and then
                        // the new dot is added. After 8 steps the first of the 8 rows sits in bit
                        // 7.
                        buffer[k] = (byte) (px + buffer[k] + buffer[k]);
                    }
                    k++;
                }
            }
            // A line feed ends each stripe.
            buffer[k] = 10;
            k++;
        }
        return buffer;
    }

    /**
     * Accepts 0 to 255 inclusive and throws IllegalArgumentException naming any other value.
     */
    public static void checkLegality(int p) throws IllegalArgumentException {
        if (p >= 0 && p <= 255) {
            return;
        }
        throw new IllegalArgumentException("Parameter invalid " + p);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to a fixed relative file and returns its absolute
     * path. Null input returns an empty string. The path is returned even if writing failed, since
     * those errors are only printed.
     */
    public static String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        // A path without a leading slash is resolved against the process working directory.
        File f = new File("sdcard/", "anti_white.jpg");
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String absolutePath = f.getAbsolutePath();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        }
        return absolutePath;
    }

    /**
     * Produces a grayscale copy, not a thresholded one. The weights 0.33, 0.59 and 0.11 add up to
     * 1.03, so bright pixels can go over 255 and are clamped: white gives 262 before clamping.
     */
    public static Bitmap getBlackWhiteBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        int[] pixels = new int[width * height];
        int[] resultPixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int clr = pixels[i];
            int red = Color.red(clr);
            int green = Color.green(clr);
            int blue = Color.blue(clr);
            int alpha = Color.alpha(clr);
            int gray = (int) ((red * 0.33d) + (green * 0.59d) + (blue * 0.11d));
            if (gray > 255) {
                gray = 255;
            }
            // The target is RGB_565, which has no alpha channel, so the alpha value passed here
            // does not survive in the stored pixels.
            resultPixels[i] = Color.argb(alpha, gray, gray, gray);
        }
        bitmap.setPixels(resultPixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Removes color by drawing through a zero-saturation color matrix, then thresholds each pixel
     * at 128 into opaque black or white. With isDifferent the error is diffused; without it, this
     * is a plain threshold. The result keeps the source dimensions and config.
     */
    public static Bitmap threshold(Bitmap bt, boolean isDifferent) {
        Bitmap bt2 = Bitmap.createBitmap(bt.getWidth(), bt.getHeight(), bt.getConfig());
        Canvas canvas = new Canvas(bt2);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // With saturation 0, red, green and blue come out equal, so reading only the red channel
        // below gives the gray level.
        cm.setSaturation(0.0f);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        canvas.drawBitmap(bt, 0.0f, 0.0f, paint);
        int width = bt2.getWidth();
        int height = bt2.getHeight();
        int[] pixels = new int[width * height];
        bt2.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] gray = new int[height * width];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                gray[(i * width) + j] = (pixels[(i * width) + j] & 16711680) >> 16;
            }
        }
        // The error is the same as in convertToBlackWhite: g - 255 for a pixel that turns white
        // and g for one that turns black, with integer division rounding toward zero.
        for (int i2 = 0; i2 < height; i2++) {
            for (int j2 = 0; j2 < width; j2++) {
                int g = gray[(width * i2) + j2];
                if (g >= 128) {
                    pixels[(i2 * width) + j2] = -1;
                    g -= 255;
                } else {
                    pixels[(i2 * width) + j2] = -16777216;
                }
                // Floyd-Steinberg error diffusion
                if (isDifferent) {
                    // Interior weights are 7/16 right, 5/16 below, 1/16 below-right and, when a
                    // left neighbor exists, 3/16 below-left. The last column only passes 5/16
                    // down, and the bottom row only passes 7/16 right.
                    if (j2 < width - 1 && i2 < height - 1) {
                        int[] iArr = gray;
                        int i3 = i2 * width;
                        iArr[i3 + j2 + 1] = iArr[i3 + j2 + 1] + ((g * 7) / 16);
                        int[] iArr2 = gray;
                        int i4 = (i2 + 1) * width;
                        iArr2[i4 + j2] = iArr2[i4 + j2] + ((g * 5) / 16);
                        int[] iArr3 = gray;
                        int i5 = (i2 + 1) * width;
                        iArr3[i5 + j2 + 1] = iArr3[i5 + j2 + 1] + ((g * 1) / 16);
                        if (j2 > 0) {
                            int[] iArr4 = gray;
                            int i6 = (i2 + 1) * width;
                            iArr4[(i6 + j2) - 1] = iArr4[(i6 + j2) - 1] + ((g * 3) / 16);
                        }
                    } else if (j2 == width - 1 && i2 < height - 1) {
                        int[] iArr5 = gray;
                        int i7 = (i2 + 1) * width;
                        iArr5[i7 + j2] = iArr5[i7 + j2] + ((g * 5) / 16);
                    } else if (j2 < width - 1 && i2 == height - 1) {
                        int[] iArr6 = gray;
                        int i8 = i2 * width;
                        iArr6[i8 + j2 + 1] = iArr6[i8 + j2 + 1] + ((g * 7) / 16);
                    }
                }
            }
        }
        Bitmap bt3 = Bitmap.createBitmap(width, height, bt2.getConfig());
        bt3.setPixels(pixels, 0, width, 0, 0, width, height);
        return bt3;
    }

    /**
     * Cuts the bitmap into full-width horizontal strips of height high, top to bottom. When the
     * height is not an exact multiple, the last strip is shorter. A height of 250 with high 100
     * gives strips of 100, 100 and 50. A high of 0 throws ArithmeticException from the integer
     * remainder.
     */
    public static ArrayList<Bitmap> cutBitmap(int high, Bitmap bitmap) {
        int temImageW = bitmap.getWidth();
        int temImageH = bitmap.getHeight();
        boolean isIntegerBlock = temImageH % high == 0;
        // Strip count is the height divided by high, rounded up.
        int totalLine = isIntegerBlock ? temImageH / high : (temImageH / high) + 1;
        ArrayList<Bitmap> list = new ArrayList<>();
        for (int index = 0; index < totalLine; index++) {
            Bitmap temp = null;
            if (isIntegerBlock) {
                temp = Bitmap.createBitmap(bitmap, 0, high * index, temImageW, high);
            } else if (index == totalLine - 1) {
                temp = Bitmap.createBitmap(bitmap, 0, high * index, temImageW, temImageH - (high * index));
            } else {
                temp = Bitmap.createBitmap(bitmap, 0, high * index, temImageW, high);
            }
            list.add(temp);
        }
        return list;
    }

    /**
     * Decodes encoded image bytes at full size (sample size 1). Returns null when BitmapFactory
     * cannot decode them.
     */
    public static Bitmap byteToBitmap(byte[] imgByte) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        InputStream input = new ByteArrayInputStream(imgByte);
        // The decoded bitmap is wrapped in a SoftReference and read back right away, and the
        // caller receives that result.
        Bitmap bitmap = new SoftReference<>(BitmapFactory.decodeStream(input, null, options)).get();
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Decodes a file and stretches it to exactly 360 by 360 without filtering, ignoring the aspect
     * ratio, which is the size draw2PxPoint360 reads.
     */
    public static Bitmap getBitmap(String path) {
        Bitmap img = BitmapFactory.decodeFile(path);
        // createScaledBitmap can hand back the same object when no scaling is needed, so the
        // source is recycled only when a new bitmap was made.
        Bitmap newBitmap = Bitmap.createScaledBitmap(img, 360, 360, false);
        if (img != newBitmap) {
            img.recycle();
        }
        return newBitmap;
    }

    /**
     * Re-encodes the image as JPEG until it fits in kb_max kilobytes, then decodes the result. The
     * pixel dimensions stay the same; only the compression quality changes.
     */
    public static Bitmap compressImage(Bitmap image, int kb_max) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Sizes are whole kilobytes from integer division, so 200.9 KB counts as 200.
        if (baos.toByteArray().length / 1024 > 1024) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        }
        LogUtils.d("IminPrintUtils_Image", "  添加字段 baos.toByteArray().length   " + baos.toByteArray().length + ",  共多少M==> " + ((baos.toByteArray().length / 1024) / 1024) + "   bitmap.getHeight()==>" + image.getHeight());
        int options = 100;
        // When the quality-80 result still exceeds kb_max, this loop starts again at 100 and steps
        // down by 5. It stops once the size fits or right after encoding at quality 5, whichever
        // comes first. When the first check already passes, the quality-80 or quality-100 bytes
        // are kept.
        while (baos.toByteArray().length / 1024 > kb_max) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            if (options <= 5) {
                break;
            }
            options -= 5;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        try {
            baos.close();
            isBm.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns a dark flag, not a gray level: 1 when the weighted gray is below 200 and 0
     * otherwise. (199, 199, 199) gives 1 and (200, 200, 200) gives 0.
     */
    public static byte RGB2Gray(int r, int g, int b) {
        int gray = (int) ((r * 0.299d) + (g * 0.587d) + (b * 0.114d));
        if (gray < 200) {
            return (byte) 1;
        }
        return (byte) 0;
    }
}
