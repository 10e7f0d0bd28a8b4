/*
 * Keeps a bitmap, a source rectangle and a filtering paint; drawing copies only the source
 * rectangle and stretches it over the current bounds.
 */
package com.selvorix.components.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws only a region (subset) of a bitmap, scaled to the drawable's bounds.
 */
public class BitmapSubsetDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Rect subset;
    /**
     * Bitmap filtering smooths the copy when the subset is scaled up or down.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BitmapSubsetDrawable(Bitmap bitmap, Rect subset) {
        this.bitmap = bitmap;
        this.subset = subset;
    }

    @Override
    public void draw(Canvas canvas) {
        // subset is the source and the bounds the destination; a 100x50 subset in 200x100 bounds
        // is drawn at twice its size.
        canvas.drawBitmap(bitmap, subset, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is that of the subset, not the whole bitmap.
        return subset.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return subset.height();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever the bitmap's pixels hold.
        return PixelFormat.TRANSLUCENT;
    }
}
