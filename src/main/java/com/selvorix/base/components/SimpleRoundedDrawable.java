/*
 * Draws a bitmap as a filled circle with an optional ring around it. The bitmap is given directly
 * or comes from drawableToBitmap. onBoundsChange builds a shader that maps the bitmap's centered
 * square into the bounds and sets radius. draw then paints a circle of that radius with the
 * shader, plus a stroke circle for the border. Because radius and the shader are set only in
 * onBoundsChange, a new bitmap or border reaches them only after the bounds next change.
 */
package com.selvorix.base.components;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;

public class SimpleRoundedDrawable extends Drawable
{
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Bitmap bitmap;
    public float radius;
    /**
     * Side of the centered square crop used for the circle: the smaller bitmap dimension, or 0
     * without a bitmap.
     */
    public int bitmapSize;

    public SimpleRoundedDrawable()
    {
        this(null);
    }

    public SimpleRoundedDrawable(Bitmap bm)
    {
        this(bm, 0, Color.TRANSPARENT);
    }

    public SimpleRoundedDrawable(Bitmap bm, float borderWidth, @ColorInt int borderColor)
    {
        borderPaint.setStyle(Paint.Style.STROKE);
        bitmap = bm;
        bitmapSize = bm == null ? 0 : Math.min(bm.getWidth(), bm.getHeight());
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
    }

    public SimpleRoundedDrawable(Drawable drawable, float borderWidth, @ColorInt int borderColor)
    {
        borderPaint.setStyle(Paint.Style.STROKE);
        bitmap = drawableToBitmap(drawable);
        bitmapSize = bitmap == null ? 0 : Math.min(bitmap.getWidth(), bitmap.getHeight());
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
    }

    /**
     * Returns a BitmapDrawable's own bitmap when it has one. Otherwise it renders the drawable
     * into a new ARGB_8888 bitmap of its intrinsic size, or 1x1 when either intrinsic dimension is
     * not positive. Rendering calls setBounds on the given drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        if (drawable instanceof BitmapDrawable)
        {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) return bitmapDrawable.getBitmap();
        }
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
        {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Config.ARGB_8888);
        }
        else
        {
            bitmap = Bitmap.createBitmap(1, 1, Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas)
    {
        Rect bounds = getBounds();

        // radius stays 0 until onBoundsChange has run with a bitmap.
        if (bitmap != null)
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, fillPaint);

        float strokeWidth = borderPaint.getStrokeWidth();
        if (strokeWidth > 0) {
            // The stroke is centered on its path, so a circle at radius + strokeWidth / 2 puts the
            // stroke's inner edge on the image edge.
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius + strokeWidth / 2, borderPaint);
        }
    }

    @Override
    public void onBoundsChange(Rect bounds)
    {
        if (bitmap == null) return;

        Matrix shaderMatrix = new Matrix();
        RectF srcRectF = new RectF(0, 0, bitmapSize, bitmapSize);
        // Centers the square crop. For example, a 200x100 bitmap has bitmapSize 100 and source
        // rect (50, 0, 150, 100).
        srcRectF.offset((bitmap.getWidth() - bitmapSize) / 2f, (bitmap.getHeight() - bitmapSize) / 2f);
        RectF dstRectF = new RectF(bounds);
        float strokeWidth = borderPaint.getStrokeWidth();
        if (strokeWidth > 0)
        {
            // Take into account the border width
            dstRectF.inset(strokeWidth, strokeWidth);
        }

        // CENTER scales uniformly and centers. Example: that 100x100 source in 60x60 bounds with
        // stroke 5 maps onto the 50x50 inset rect, so radius is 25 and the border circle at 27.5
        // spans 25 to 30.
        shaderMatrix.setRectToRect(srcRectF, dstRectF, ScaleToFit.CENTER);
        Shader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        fillPaint.setShader(shader);

        shaderMatrix.mapRect(srcRectF);
        radius = srcRectF.width() / 2f;
    }

    @Override
    public void setAlpha(int alpha)
    {
        // Alpha and color filter apply only to the image fill, not to the border.
        fillPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity()
    {
        // Translucent because everything outside the circle stays transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public SimpleRoundedDrawable setBitmap(Bitmap bm)
    {
        bitmap = bm;
        bitmapSize = Math.min(bm.getWidth(), bm.getHeight());
        invalidateSelf();
        return this;
    }

    public SimpleRoundedDrawable setBorder(float width, @ColorInt int color)
    {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidateSelf();
        return this;
    }
}
