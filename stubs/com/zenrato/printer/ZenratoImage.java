// Stand-in for the Zenrato printer SDK (com.zenrato.printer, partly present here): only the members the POS calls.
package com.zenrato.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/** Turns a bitmap into an ESC/POS raster image command (GS v 0), dark pixels printed. */
public final class ZenratoImage {
    private ZenratoImage() {
    }

    /** x: blank dots to the left of the image; y: blank dot lines above it. */
    public static byte[] drawBitmap(int x, int y, Bitmap bitmap) {
        int width = bitmap.getWidth() + Math.max(x, 0);
        int height = bitmap.getHeight() + Math.max(y, 0);
        int bytesPerRow = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1D);
        out.write('v');
        out.write('0');
        out.write(0);
        out.write(bytesPerRow & 0xFF);
        out.write((bytesPerRow >> 8) & 0xFF);
        out.write(height & 0xFF);
        out.write((height >> 8) & 0xFF);
        for (int row = 0; row < height; row++) {
            int by = row - Math.max(y, 0);
            for (int col = 0; col < bytesPerRow; col++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int bx = col * 8 + bit - Math.max(x, 0);
                    if (by >= 0 && bx >= 0 && bx < bitmap.getWidth() && isDark(bitmap.getPixel(bx, by))) {
                        b |= 0x80 >> bit;
                    }
                }
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    private static boolean isDark(int pixel) {
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return luminance < 128;
    }
}
