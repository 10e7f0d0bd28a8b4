/*
 * Turns an Android Bitmap into printer byte data. bitmapToPrinterData first scales the image to a
 * target width, keeping its aspect ratio. It then renders the image into RGB_565 and expands it to
 * four bytes per pixel (red, green, blue, 0xFF). On the dither path it converts that array to gray
 * in place, optionally equalizes it, and applies error diffusion. Finally it packs the pixels one
 * bit per dot, either as row-major raster bytes or as bands of 8 or 24 rows framed with command
 * bytes from Builder. Every stage rewrites the same array, so the order scale, gray, dither, pack
 * must hold.
 */
package com.pelribex.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.pelribex.printer.command.Builder;

import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * <p>
 * The {@code BitmapManager} contains methods to convert bitmap images to byte array
 * to print on printers.
 * </p>
 */
public final class BitmapManager {
    public static final String TAG = BitmapManager.class.getName();

    /**
     * Scales to width x height and draws onto a white-filled RGB_565 bitmap. It copies out the
     * 2-byte pixels and returns their 4-byte expansion. The buffer size width*height*2 matches
     * RGB_565, for example 384x100 gives 76800 bytes.
     */
    public static byte[] toRgb565Bytes(Bitmap bitmap, int width, int height, boolean isDithered) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, isDithered);

        Bitmap newBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.RGB_565);
        Paint paint = new Paint();

        paint.setDither(false);
        Paint paint1 = new Paint();
        paint1.setColor(Color.WHITE);
        
        Canvas canvas = new Canvas();

        canvas.setBitmap(newBitmap);
        // The white fill means areas the source leaves transparent come out white, which the
        // packing steps treat as no dot.
        canvas.drawRect(0.0f, 0.0f, width, height, paint1);
        canvas.drawBitmap(scaledBitmap, 0.0f, 0.0f, paint);
        // Compares hash codes to tell whether createScaledBitmap made a new bitmap, since it can
        // hand back the source when the size already matches; only a distinct intermediate is
        // recycled.
        if (scaledBitmap.hashCode() != bitmap.hashCode()) {
            scaledBitmap.recycle();
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(width * height * 2);
        newBitmap.copyPixelsToBuffer(byteBuffer);
        if(BuildConfig.DEBUG){
            Objects.toString(newBitmap.getConfig());
        }
        if (bitmap.hashCode() != newBitmap.hashCode()) {
            newBitmap.recycle();
        }
        // copyPixelsToBuffer advanced the position, so rewinding makes remaining() report the full
        // byte count passed as len below.
        byteBuffer.position(0);
        byte[] rgbBytes = rgb565ToArgbBytes(byteBuffer, byteBuffer.remaining(), width, height);
        byteBuffer.clear();
        return rgbBytes;
    }

    /**
     * Masks off sign extension, so (byte) -1 gives 255.
     */
    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }

    /**
     * Takes the low 5 bits of a 565 value, scales them to 8 bits and adds 4 to sit mid-step, so 31
     * becomes 252.
     */
    public static int blueChannel(int i) {
        return ((i & 31) << 3) + 4;
    }

    /**
     * Keeps the middle 6 bits, shifts them into 8-bit scale and adds 2, so the full field 63
     * becomes 254.
     */
    public static int greenChannel(int i) {
        return ((i & 2016) >> 3) + 2;
    }

    /**
     * Keeps the top 5 bits already shifted into 8-bit scale and adds 4, so 0xFFFF gives 252.
     */
    public static int redChannel(int i) {
        return ((i & 63488) >> 8) + 4;
    }

    /**
     * Reads each pixel as a little-endian pair, with byte j+1 high and byte j low. It writes R, G,
     * B, 0xFF in that order. The output holds width*height*4 bytes, so len must not exceed
     * width*height*2.
     */
    public static byte[] rgb565ToArgbBytes(ByteBuffer buffer, int len, int width, int height) {
        byte[] argb = new byte[(width * height * 4)];
        int k = 0;
        for (int j = 0; j < len; j += 2) {
            int combined = combineBytes(buffer.get(j + 1), buffer.get(j));
            // next and k leapfrog so that k ends each pass four bytes further on.
            int next = k + 1;
            argb[k] = (byte) redChannel(combined);
            k = next + 1;
            argb[next] = (byte) greenChannel(combined);
            next = k + 1;
            argb[k] = (byte) blueChannel(combined);
            k = next + 1;
            argb[next] = (byte) -1;
        }
        return argb;
    }

    /**
     * Byte count for i one-bit pixels rounded up: 384 gives 48, 385 gives 49.
     */
    public static int bytesOfWidth(int i) {
        return (i / 8) + (i % 8 != 0 ? 1 : 0);
    }

    /**
     * Replaces R, G and B with a weighted luminance and counts each level in a histogram. When
     * isEqualize is set, the cumulative histogram remaps each level to cdf*255/pixelCount. For
     * example, with 100 pixels of which 40 are at or below level 80, level 80 maps to 102.
     */
    public static void toGrayscale(byte[] argb, int imageWidth, int imageHeight, boolean isEqualize) {
        int[] histogram = new int[256];
        for (int y = 0; y < imageHeight; y++) {
            for (int x = 0; x < imageWidth; x++) {
                int diff = ((imageWidth * y) + x) * 4;
                byte red = argb[diff];
                byte green = argb[diff + 1];
                int gray = (int) ((((double) toUnsigned(argb[diff + 2])) * 0.0721d)
                        + ((((double) toUnsigned(red)) * 0.2125d)
                        + (((double) toUnsigned(green)) * 0.7154d)));
                argb[diff + 1] = (byte) gray;
                argb[diff] = (byte) gray;
                argb[diff + 2] = (byte) gray;
                histogram[toUnsigned((byte) gray)] = histogram[toUnsigned((byte) gray)] + 1;
            }
        }
        if (isEqualize) {
            // The last cumulative count equals the pixel count, so the brightest occupied level
            // maps to 255.
            float f = (float) (255.0d / ((double) (imageWidth * imageHeight)));
            for (int i = 1; i < 256; i++) {
                histogram[i] = histogram[i]+histogram[i-1];
            }
            for (int y = 0; y < imageHeight; y++) {
                for (int x = 0; x < imageWidth; x++) {
                    int diff = ((imageWidth * y) + x) * 4;
                    // Looks up the red slot, which the first pass already set to the gray level.
                    byte b = (byte) Math.round(((float) histogram[toUnsigned(argb[diff])]) * f);
                    if (b > 255) {
                        b = (byte) -1;
                    }
                    argb[diff + 2] = b;
                    argb[diff + 1] = b;
                    argb[diff] = argb[diff + 2];
                }
            }
        }
    }

    /**
     * Keeps the aspect ratio and truncates, so a 1000x500 image at width 384 gets height 192.
     */
    public static int getBitmapHeight(Bitmap bitmap, int width) {
        return (int) ((((double) width) / ((double) bitmap.getWidth())) * ((double) bitmap.getHeight()));
    }

    /**
     * Returns 0 (no dot) only when all three channels exceed the cutoff, and 1 otherwise. Percent
     * 50 gives cutoff 127, so 128 in every channel yields 0, while 127 in any channel yields 1.
     */
    public static byte thresholdPixel(byte red, byte green, byte blue, int percent) {
        int threshold = (percent * 255) / 100;
        boolean pixel = toUnsigned(red) > threshold
                && toUnsigned(green) > threshold
                && toUnsigned(blue) > threshold;
        return (byte) ((pixel) ? 0 : 1);
    }

    /**
     * n 2 gives four centred levels (100 becomes 96), n 3 gives eight (100 becomes 112), and any
     * other n gives two levels split at 128.
     */
    public static int quantize(int i, int n) {
        switch (n) {
            case 2:
                return ((i / 64) * 64) + 32;
            case 3:
                return ((i / 32) * 32) + 16;
            default:
                return i < 128 ? 0 : 255;
        }
    }

    /**
     * Quantizes the red slot of each pixel in scan order and spreads the error to the right,
     * lower-left, lower and lower-right neighbours' red slots, clamping them to 0..255. For
     * example, 100 with channels 1 becomes 0 with error 100, and a right neighbour of 50 rises to
     * 104.
     */
    public static void ditherFloydSteinberg(byte[] argb, int imgWidth, int imgHeight, int channels) {
        for (int y = 0; y < imgHeight; y++) {
            for (int x = 0; x < imgWidth; x++) {
                int index = ((imgWidth * y) + x) * 4;
                int old_pixel = argb[index] & 255;
                int new_pixel = quantize(old_pixel, channels);
                int error = old_pixel - new_pixel;
                argb[index] = (byte) new_pixel;
                if (x + 1 < imgWidth) {
                    int idx = ((imgWidth * y) + (x + 1)) * 4;
                    double p = ((double) (argb[idx] & 255)) + (((double) error) * 0.5375d);
                    if (p < 0.0d) {
                        argb[idx] = (byte) 0;
                    } else if (p < 0.0d || p >= 255.0d) {
                        argb[idx] = (byte) -1;
                    } else {
                        argb[idx] = (byte) ((int) Math.round(p));
                    }
                }
                if (y + 1 < imgHeight && x - 1 > 0) {
                    int idx = ((imgWidth * (y + 1)) + (x - 1)) * 4;
                    double p = ((double) (argb[idx] & 255)) + (((double) error) * 0.1875d);
                    if (p < 0.0d) {
                        argb[idx] = (byte) 0;
                    } else if (p < 0.0d || p >= 255.0d) {
                        argb[idx] = (byte) -1;
                    } else {
                        argb[idx] = (byte) ((int) Math.round(p));
                    }
                }
                if (y + 1 < imgHeight) {
                    int idx = ((imgWidth * (y + 1)) + x) * 4;
                    double p = ((double) (argb[idx] & 255)) + (((double) error) * 0.3125d);
                    if (p < 0.0d) {
                        argb[idx] = (byte) 0;
                    } else if (p < 0.0d || p >= 255.0d) {
                        argb[idx] = (byte) -1;
                    } else {
                        argb[idx] = (byte) ((int) Math.round(p));
                    }
                }
                if (y + 1 < imgHeight && x + 1 < imgWidth) {
                    int idx = ((imgWidth * (y + 1)) + (x + 1)) * 4;
                    double p = ((double) (argb[idx] & 255)) + (((double) error) * 0.0625d);
                    if (p < 0.0d) {
                        argb[idx] = (byte) 0;
                    } else if (p < 0.0d || p >= 255.0d) {
                        argb[idx] = (byte) -1;
                    } else {
                        argb[idx] = (byte) ((int) Math.round(p));
                    }
                }
                // Neighbours got only their red slot changed, so the final value is copied to
                // green and blue here, once each pixel is settled.
                argb[index] = (byte) new_pixel;
                index = (((y * imgWidth) + x) * 4) + 1;
                argb[index] = (byte) new_pixel;
                argb[index + 1] = (byte) new_pixel;
            }
        }
    }
    /**
     * b1 is the high byte, so (0x12, 0x34) gives 0x1234.
     */
    public static int combineBytes(byte b1, byte b2) {
        return ((b1 & 255) << 8) | (b2 & 255);
    }

    /**
     * Packs one bit per pixel, leftmost pixel in the most significant bit, each row padded to
     * whole bytes. With isFull, an 8-byte header comes first: four command bytes from Builder,
     * then bytes per row and height as little-endian 16-bit values. A 384x100 image gives 4800
     * bytes, or 4808 with the header.
     */
    public static byte[] makeMonoGsvData(String model, byte[] argb, int imgWidth, int imgHeight, int thresholdPercent, boolean isFull) {
        int size;
        int bytesOfWidth = bytesOfWidth(imgWidth);
        if (isFull) {
            size = (bytesOfWidth * imgHeight) + 8;
        } else {
            size = bytesOfWidth * imgHeight;
        }
        byte[] b = new byte[size];
        int index;
        if (isFull) {
            byte[] bytes = Builder.build(model, "RASTER_BIT_IMAGE_NORMAL");
            index = 0 + 1;
            b[0] = bytes[0];
            b[index] = bytes[1];
            b[index + 1] = bytes[2];
            b[index + 1 + 1] = bytes[3];
            index = index + 1 + 1 + 1;
            b[index] = (byte) (bytesOfWidth % 256);
            b[index + 1] = (byte) (bytesOfWidth / 256);
            index = index + 1 + 1;
            b[index] = (byte) (imgHeight % 256);
            b[index + 1] = (byte) (imgHeight / 256);
            index = index + 1 + 1;
        } else {
            index = 0;
        }
        int index2 = index;
        for (int y = 0; y < imgHeight; y = y + 1) {
            int bitCount = 0;
            for (int x = 0; x < imgWidth; x++) {
                int pixelIndex = ((y * imgWidth) + x) * 4;
                byte r = argb[pixelIndex];
                byte g = argb[pixelIndex + 1];
                byte blue = argb[pixelIndex + 2];
                // Percent 50 gives 127, since 127.5 is truncated.
                final int threshold = (int)(thresholdPercent * 255.0 / 100.0);
                // A percent of 0 makes every pixel a dot; otherwise a pixel stays blank only when
                // all channels reach the cutoff.
                final boolean pixel = thresholdPercent != 0 && toUnsigned(r) >= threshold && toUnsigned(g) >= threshold && toUnsigned(blue) >= threshold;
                final int bitValue = (pixel) ? 0 : 1;
                int offset = 7 - (x % 8);
                // Adding works as OR because the array starts zeroed and each bit position is
                // written once.
                b[index2] = (byte) (b[index2] + (bitValue << offset));
                if (bitCount == 7) {
                    index2++;
                    bitCount = 0;
                } else {
                    bitCount++;
                }
            }
            // Moves past a partly filled last byte so the next row starts on a byte boundary.
            // Width 10 uses two bytes per row.
            if (bitCount != 0) {
                index2++;
            }
        }
        return b;
    }

    /**
     * Cuts the image into bands of dotCount rows. Each band is 3 command bytes, then width low and
     * high. Then come lineByteCount bytes per column, topmost pixel in the most significant bit.
     * It ends with 2 feed bytes plus dotCount, so each band takes width*lineByteCount+8 bytes.
     * Height 50, width 384 and dotCount 24 give 3 bands and 3480 bytes.
     */
    public static byte[] makeMonoImageData(String model, byte[] argb, int imgWidth, int imgHeight, int thresholdPercent, int dotCount) {
        int index;
        int lineCount = imgHeight / dotCount;
        boolean hasRemainPartLine = imgHeight % dotCount != 0;
        index = lineCount + (hasRemainPartLine ? 1 : 0);
        final int lineByteCount = dotCount / 8;
        byte[] bytesAfterMonochrome = new byte[(imgWidth * lineByteCount + 8) * index];
        byte[] bytesDown = new byte[dotCount];
        byte[] stateCmd;
        if (dotCount == 8) {
            stateCmd = Builder.build(model, "SELECT_BIT_IMAGE_MODE_8DOT_DOUBLE_DENSITY");
        } else if (dotCount == 24) {
            stateCmd = Builder.build(model, "SELECT_BIT_IMAGE_MODE_24DOT_DOUBLE_DENSITY");
        } else {
            stateCmd = Builder.build(model, "SELECT_BIT_IMAGE_MODE_24DOT_DOUBLE_DENSITY");
        }
        byte[] next_state = stateCmd;
        // Returns null when Builder has no bytes for the command under this model.
        if (next_state == null) {
            return null;
        }
        byte[] nlCmd = Builder.build(model, "PRINT_AND_FEED");
        if (nlCmd == null) {
            return null;
        }

        index = 0;
        for (int y = 0; y < imgHeight; y = y + dotCount) {
            int curLine = y;
            bytesAfterMonochrome[index] = next_state[0];
            bytesAfterMonochrome[index + 1] = next_state[1];
            bytesAfterMonochrome[index + 2] = next_state[2];
            bytesAfterMonochrome[index + 3] = (byte) (imgWidth % 256);
            bytesAfterMonochrome[index + 4] = (byte) (imgWidth / 256);
            index = index + 1 + 1 + 1 + 1 + 1;
            for (int x = 0; x < imgWidth; x++) {
                for (int part_y = 0; part_y < dotCount; part_y++) {
                    // Rows below the image bottom in the last band become blank dots.
                    if (curLine + part_y < imgHeight) {
                        int k = (((curLine + part_y) * imgWidth) + x) * 4;
                        bytesDown[part_y] = thresholdPixel(argb[k], argb[k + 1], argb[k + 2], thresholdPercent);
                    } else {
                        bytesDown[part_y] = (byte) 0;
                    }
                }
                int cur_pixel = 0;
                for (int i = 0; i < lineByteCount; i++) {
                    int j = i * 8;
                    cur_pixel = bytesDown[j] == (byte) 1 ? 128 : 0;
                    if (bytesDown[j + 1] == (byte) 1) {
                        cur_pixel |= 64;
                    }
                    if (bytesDown[j + 2] == (byte) 1) {
                        cur_pixel |= 32;
                    }
                    if (bytesDown[j + 3] == (byte) 1) {
                        cur_pixel |= 16;
                    }
                    if (bytesDown[j + 4] == (byte) 1) {
                        cur_pixel |= 8;
                    }
                    if (bytesDown[j + 5] == (byte) 1) {
                        cur_pixel |= 4;
                    }
                    if (bytesDown[j + 6] == (byte) 1) {
                        cur_pixel |= 2;
                    }
                    if (bytesDown[j + 7] == (byte) 1) {
                        cur_pixel |= 1;
                    }
                    bytesAfterMonochrome[index] = (byte) cur_pixel;
                    index = index + 1;
                }
            }
            bytesAfterMonochrome[index] = nlCmd[0];
            bytesAfterMonochrome[index + 1] = nlCmd[1];
            index = index + 1 + 1;
            // The band height is written as the byte following the feed command.
            bytesAfterMonochrome[index] = (byte) dotCount;
            index = index + 1;
        }
        return bytesAfterMonochrome;
    }

    /**
     * Convert bitmap image to byte array to print with different options
     * @param model printer model
     * @param bitmap image format {@link android.graphics.Bitmap}
     * @param image_width image width in dots
     * @param image_thres 0~100 threshold for 2 clolor, add 10000 to apply histogram equalization
     * @param dithering_level bit image mode
     * <li> 0 (raster image data)
     * <li> 8 (SELECT_BIT_IMAGE_MODE_8DOT_DOUBLE_DENSITY)
     * <li> 24 (SELECT_BIT_IMAGE_MODE_24DOT_DOUBLE_DENSITY)
     * @param use_dither apply dithering
     * @return byte array or null if error has occurred
     */
    public static byte[] bitmapToPrinterData(String model, Bitmap bitmap, int image_width, int image_thres, int dithering_level, boolean use_dither) {
        boolean use_auto_lev = false;
        int nlevel = 0;

        // A threshold of 10000 or more means subtract 10000, equalize, and dither to two levels.
        // Below that, dithering uses four levels. So 10050 becomes threshold 50 with equalization.
        if( image_thres >= 10000){
            image_thres = image_thres-10000;
            use_auto_lev = true;
            nlevel = 1;
        }else{ // 흑백
            nlevel = 2;
        }

        // Replaces a threshold of 0 with 1, so the packing steps get cutoff 2 rather than the zero
        // case.
        if(image_thres == 0) image_thres = 1;

        int image_height = getBitmapHeight(bitmap, image_width);
        byte[] bytes;
        // Only the dither path turns the image gray; otherwise the packing step tests the colour
        // channels as scaled.
        if (use_dither) {
            bytes = toRgb565Bytes(bitmap, image_width, image_height, true);
            toGrayscale(bytes, image_width, image_height, use_auto_lev);
            ditherFloydSteinberg(bytes, image_width, image_height, nlevel);
        } else {
            bytes = toRgb565Bytes(bitmap, image_width, image_height, false);
        }
        byte[] bytesAfterMono = null;

        // 8 and 24 select column bands. Any other value, 0 included, selects raster data without
        // the header.
        switch (dithering_level) {
            case 8:
            case 24:
                bytesAfterMono = makeMonoImageData(model, bytes, image_width, image_height, image_thres, dithering_level);
                break;
            case 0:
            default:
                bytesAfterMono = makeMonoGsvData(model, bytes, image_width, image_height, image_thres, false);
                break;
        }

        return bytesAfterMono;
    }
}
