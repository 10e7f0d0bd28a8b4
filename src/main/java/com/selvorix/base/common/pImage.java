/*
 * Loads pictures from file paths and byte arrays, shrinks them to display limits, and writes them
 * back out as PNG or JPEG. The size-limited readers first decode only the bounds, then pick a
 * power-of-two sample factor with calculateInSampleSize, then decode at that factor and finally
 * scale exactly with fitInside. The write methods scale through scale or fitInside and hand the
 * result to writeFile, which creates missing parent folders and swallows write errors. Every
 * reader returns null for a null path, a missing file or empty bytes instead of throwing.
 */
package com.selvorix.base.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image helpers: reading pictures from files and image columns, scaling them to the sizes the
 * screens use, and writing them back as files or PNG bytes.
 */
public final class pImage {

    private pImage() {}

    /** Largest side, in pixels, that an image kept for each use may have. */
    public enum BitmapSize {
        Avatar(256),
        Pos(400),
        Kiosk(800);

        /**
         * Applied as both the width and the height bound, so it caps whichever side is larger;
         * Kiosk with 800 turns a 1600x1200 picture into 800x600.
         */
        public final int maxSide;

        BitmapSize(int maxSide) {
            this.maxSide = maxSide;
        }
    }

    /**
     * Decodes at full resolution; getImageFromFileLimited samples first instead.
     */
    public static Bitmap getImageFromFile(String path) {
        if (path == null || !new File(path).exists()) return null;
        return BitmapFactory.decodeFile(path);
    }

    /** The picture of the file, sampled and scaled so its larger side fits the size. */
    public static Bitmap getImageFromFileLimited(String path, BitmapSize size) {
        if (path == null || !new File(path).exists()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds the first decode only fills outWidth and outHeight for
        // calculateInSampleSize and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, size.maxSide, size.maxSide);
        // Must be cleared again, or the second decode would also return only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        // Sampling only divides by powers of two, so a 4000x3000 file for Kiosk decodes at
        // 2000x1500 and fitInside then brings it to 800x600. A file the decoder cannot read gives
        // null, which fitInside passes through.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return fitInside(bitmap, size.maxSide);
    }

    public static byte[] getBytesFromFileLimited(String path) {
        // Defaults to BitmapSize.Pos, a 400-pixel limit.
        return getBytesFromFileLimited(path, BitmapSize.Pos);
    }

    /** PNG bytes of the file's picture limited to the size, or null when it cannot be read. */
    public static byte[] getBytesFromFileLimited(String path, BitmapSize size) {
        Bitmap bitmap = getImageFromFileLimited(path, size);
        if (bitmap == null) return null;
        // Always re-encoded as PNG, whatever format the file had.
        return toPng(bitmap);
    }

    /** The raw bytes of a file, or null when it cannot be read. */
    public static byte[] getBytesFromFile(String path) {
        if (path == null) return null;
        File file = new File(path);
        if (!file.exists()) return null;
        try (InputStream in = new FileInputStream(file)) {
            // Sized to the file length up front so the buffer rarely grows; the loop below copies
            // 8 KB chunks until read reports the end of the stream.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            // Read errors only print under extended logging; the caller just sees null.
            if (psCommon.isExtendedLog()) e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getImageFromBytesNew(byte[] bytes) {
        // Null or empty input gives null without calling the decoder.
        if (bytes == null || bytes.length == 0) return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The picture of the bytes sampled down towards width x height. */
    public static Bitmap getImageFromBytesNew(byte[] bytes, int width, int height) {
        if (bytes == null || bytes.length == 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // Same two-pass decode as getImageFromFileLimited but with no exact scaling afterwards: a
        // 4000x3000 picture asked for 800x800 comes back at 2000x1500.
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    public static Drawable getImageFromBytes(byte[] bytes, Context context) {
        Bitmap bitmap = getImageFromBytesNew(bytes);
        if (bitmap == null) return null;
        // Without a context the drawable is built with null resources.
        return new BitmapDrawable(context != null ? context.getResources() : null, bitmap);
    }

    public static byte[] getBytesFromDrawable(Drawable drawable) {
        return pBasics.getBytesFromDrawable(drawable);
    }

    /** Largest power of two that keeps the decoded picture at least reqWidth x reqHeight. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Reads the bounds left by an earlier inJustDecodeBounds decode of the same source.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // A non-positive request means no sampling.
        if (reqWidth <= 0 || reqHeight <= 0) return 1;
        // Pictures already within the request keep a factor of 1.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Doubles while halving once more would still leave both sides at or above the
            // request; for 4000x3000 and 800x800 the halves are 2000x1500, the factor reaches 2,
            // and stops there since 1500/2 = 750 < 800.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /** Scales the bitmap to width x height, writes it as PNG to fileName and returns it. */
    public static Bitmap setFileFromBitmapAndResize(Bitmap bitmap, String fileName, int width, int height) {
        if (bitmap == null) return null;
        // scale hands back the input object itself when the size already matches or a bound is
        // non-positive, so the returned bitmap may be the caller's own.
        Bitmap scaled = scale(bitmap, width, height);
        writeFile(scaled, fileName, Bitmap.CompressFormat.PNG);
        return scaled;
    }

    /**
     * Scales the bitmap, lays it on a white background (JPEG has no transparency), writes it as
     * JPEG to fileName and returns it. keepProportions fits it inside width x height instead.
     */
    public static Bitmap setFileFromBitmapAndResizeNoTransparent(Bitmap bitmap, String fileName, int width, int height, boolean keepProportions) {
        if (bitmap == null) return null;
        // keepProportions keeps the aspect ratio and may leave one side shorter than asked;
        // otherwise the picture is stretched to exactly width x height.
        Bitmap scaled = keepProportions ? fitInside(bitmap, width, height) : scale(bitmap, width, height);
        Bitmap opaque = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(opaque);
        // Transparent pixels of the source end up white once drawn over this fill.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(scaled, 0, 0, null);
        writeFile(opaque, fileName, Bitmap.CompressFormat.JPEG);
        return opaque;
    }

    /** Writes the bitmap as PNG to fileName in the program's cache folder. */
    public static File bitmapToFile(Context context, Bitmap bitmap, String fileName) {
        // The context is dereferenced for its cache folder, so it must not be null. Write failures
        // are not reported, so the returned File may not exist.
        File file = new File(context.getCacheDir(), fileName);
        writeFile(bitmap, file.getAbsolutePath(), Bitmap.CompressFormat.PNG);
        return file;
    }

    private static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (width <= 0 || height <= 0) return bitmap;
        // Returns the same instance instead of a copy when nothing would change.
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static Bitmap fitInside(Bitmap bitmap, int maxSide) {
        if (bitmap == null || maxSide <= 0) return bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int larger = Math.max(w, h);
        if (larger <= maxSide) return bitmap;
        // For 1000x400 and maxSide 400 the ratio is 0.4, giving 400x160.
        float ratio = maxSide / (float) larger;
        // The floor of 1 keeps very thin pictures from rounding a side to zero, which
        // createScaledBitmap rejects; 10000x2 fitted to 400 gives 400x1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * ratio)), Math.max(1, Math.round(h * ratio)), true);
    }

    private static Bitmap fitInside(Bitmap bitmap, int maxWidth, int maxHeight) {
        // With one non-positive bound the other acts as a single larger-side limit; with both
        // non-positive the picture comes back unchanged.
        if (maxWidth <= 0 || maxHeight <= 0) return fitInside(bitmap, Math.max(maxWidth, maxHeight));
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (w <= maxWidth && h <= maxHeight) return bitmap;
        // The smaller ratio wins so both sides fit: 1000x500 into 400x400 gives ratio 0.4 and
        // 400x200.
        float ratio = Math.min(maxWidth / (float) w, maxHeight / (float) h);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * ratio)), Math.max(1, Math.round(h * ratio)), true);
    }

    private static byte[] toPng(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void writeFile(Bitmap bitmap, String fileName, Bitmap.CompressFormat format) {
        // A null file name skips the write, while the callers still return the bitmap.
        if (fileName == null) return;
        File file = new File(fileName);
        // Missing parent folders are created first, otherwise opening the stream would fail.
        if (file.getParentFile() != null && !file.getParentFile().exists()) file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG is written at quality 90; the PNG value has no effect on that lossless format.
            bitmap.compress(format, format == Bitmap.CompressFormat.PNG ? 100 : 90, out);
        } catch (IOException e) {
            // Failures are never raised, only printed under extended logging.
            if (psCommon.isExtendedLog()) e.printStackTrace();
        }
    }
}
