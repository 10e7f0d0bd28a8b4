package com.selvorix.base.components.printerlib;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns pictures into printer bit-image data: dark pixels (any channel under 128) become set
 * bits.
 */
public class ImageRasterHelper {

    private static boolean isDark(int pixel) {
        // Alpha is ignored: a pixel counts as light only when red, green and blue are all 128 or
        // more.
        return !(Color.red(pixel) >= 128 && Color.green(pixel) >= 128 && Color.blue(pixel) >= 128);
    }

    /** Data of a short (8 or 24 dot) bit image for ESC *, as the view engine builds it. */
    public static byte[] ConvertShortBitmap(Bitmap image, Boolean isCommand, Boolean doubleDensity) {
        return com.selvorix.base.components.viewlib.ImageRasterHelper.ConvertShortBitmap(image, isCommand, doubleDensity);
    }

    /**
     * Data of a defined (downloaded) bit image: columns of 8-dot tokens. With isCommand the size
     * goes first, in tokens of 8 dots: one byte each for width and height, or two (low, high)
     * each when doubleBytes is set.
     */
    public static byte[] ConvertBitmap(Bitmap image, Boolean isCommand, Boolean doubleBytes) {
        // Rounded up, so a width of 20 gives 3 tokens. The unused low bits of the last token stay
        // 0.
        int tokenWidth = (image.getWidth() + 7) / 8;
        int tokenHeight = (image.getHeight() + 7) / 8;
        // The size header is present only with isCommand: 4 bytes with doubleBytes, otherwise 2.
        int header = isCommand ? (doubleBytes ? 4 : 2) : 0;
        byte[] data = new byte[tokenWidth * tokenHeight * 8 + header];
        if (isCommand) {
            if (doubleBytes) {
                data[0] = (byte) (tokenWidth & 0xff);
                data[1] = (byte) ((tokenWidth >> 8) & 0xff);
                data[2] = (byte) (tokenHeight & 0xff);
                data[3] = (byte) ((tokenHeight >> 8) & 0xff);
            } else {
                data[0] = (byte) (tokenWidth & 0xff);
                data[1] = (byte) (tokenHeight & 0xff);
            }
        }
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (isDark(image.getPixel(x, y))) {
                    // Each pixel column takes tokenHeight bytes, one per 8 rows. With tokenHeight
                    // 3, pixel (2, 10) lands in byte 1 + 6 + header.
                    int index = (y / 8) + (tokenHeight * x) + header;
                    // The top dot of each group of 8 is the high bit, so y = 10 sets 0x80 >> 2 =
                    // 0x20.
                    data[index] = (byte) (data[index] | (0x80 >> (y % 8)));
                }
            }
        }
        return data;
    }

    /**
     * Raster data (GS v 0 layout): bytes per row and number of rows (low, high each), then the
     * rows from the top, eight dots a byte, leftmost dot in the high bit.
     */
    public static byte[] decodeBitmap(Bitmap image) {
        int bytesPerRow = (image.getWidth() + 7) / 8;
        int rows = image.getHeight();
        byte[] data = new byte[4 + bytesPerRow * rows];
        // The size is sent as 16-bit low/high pairs, so only its low 16 bits are kept.
        data[0] = (byte) (bytesPerRow & 0xff);
        data[1] = (byte) ((bytesPerRow >> 8) & 0xff);
        data[2] = (byte) (rows & 0xff);
        data[3] = (byte) ((rows >> 8) & 0xff);
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (isDark(image.getPixel(x, y))) {
                    // With a width of 20 (3 bytes per row), pixel (10, 1) sets bit 0x20 of byte 4
                    // + 3 + 1 = 8.
                    int index = 4 + y * bytesPerRow + x / 8;
                    data[index] = (byte) (data[index] | (0x80 >> (x % 8)));
                }
            }
        }
        return data;
    }
}
