/*
 * Splits a tall bitmap into horizontal slices, top to bottom. Each slice starts at sliceHeight
 * rows and grows one row at a time until the row at the cut is entirely light, the bitmap ends, or
 * the slice reaches maxHeight (4800 rows), so cuts tend to fall between printed lines. Whatever
 * remains that is no taller than sliceHeight becomes the last slice unchanged.
 */
package com.pax.gl.extprinter.impl;

import android.graphics.Bitmap;

import java.util.ArrayList;

class BitmapSplitter {
    /**
     * Public and static, so changing it affects every later split in the process.
     */
    public static int sliceHeight = 200;
    private static int maxHeight = 600 * 8;

    public static ArrayList<Bitmap> getCutBitmap(Bitmap bitmap) {
        int nSliceHeight = sliceHeight;
        int nHeight = bitmap.getHeight();
        int nWidth = bitmap.getWidth();
        ArrayList<Bitmap> nRet = new ArrayList<Bitmap>();

        int[] pixs = new int[nWidth];
        int i = 0;
        while (nHeight > 0) {
            if (nHeight > nSliceHeight) {
                boolean bWhiteRow = false;

                // grow the slice until the row at the cut is entirely white
                while (!bWhiteRow) {
                    int y = i + nSliceHeight;

                    // The cut row would fall past the bottom, so the slice takes all remaining
                    // rows instead.
                    if (y + 1 > bitmap.getHeight()) {
                        nSliceHeight = bitmap.getHeight() - i;
                        break;
                    }

                    bitmap.getPixels(pixs, 0, bitmap.getWidth(), 0, y, bitmap.getWidth(), 1);
                    for (int j = 0; j < nWidth; j++) {
                        int c = pixs[j];

                        // Grey level from weights of 0.299 for red, 0.587 for green and 0.114 for
                        // blue, ignoring alpha; pure red gives about 76, below 128, so the row
                        // counts as dark.
                        c = (int) ((c & 0x000000ff) * 0.114 + ((c & 0x0000ff00) >> 8) * 0.587
                                + ((c & 0x00ff0000) >> 16) * 0.299);

                        if ((c & 0x000000ff) < 128) {
                            bWhiteRow = false;
                            break;
                        }
                        bWhiteRow = true;
                    }

                    // maxHeight bounds the growth so that a long dark region cannot make one slice
                    // cover the rest of the image.
                    if (bWhiteRow || y >= bitmap.getHeight() || nSliceHeight >= maxHeight) {
                        break;
                    }
                    nSliceHeight++;
                }
            } else {
                nSliceHeight = nHeight;
            }

            Bitmap nSlicePic = Bitmap.createBitmap(bitmap, 0, i, bitmap.getWidth(), nSliceHeight);
            nRet.add(nSlicePic);

            i += nSliceHeight;
            nHeight -= nSliceHeight;

            // Resets the starting height so each slice begins its search at sliceHeight again.
            nSliceHeight = sliceHeight;
        }

        // Only a bitmap of zero height leaves the list empty; in that case the original bitmap is
        // returned as the only element.
        if (nRet.size() == 0)
            nRet.add(bitmap);

        return nRet;
    }
}
