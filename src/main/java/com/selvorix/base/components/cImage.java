package com.selvorix.base.components;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.selvorix.base.common.pImage;

/**
 * Pictures of the image columns for the item views and chips.
 */
public final class cImage {

    private cImage() {}

    public static Bitmap GetImagefromBytesNew(byte[] bytes) {
        return pImage.getImageFromBytesNew(bytes);
    }

    /**
     * The image column's picture scaled to width x height as a drawable, or null when the bytes
     * hold no picture Android can decode (vector SVG data is not rendered here).
     */
    public static Drawable GetImagefromSvgBytesNew(byte[] bytes, int width, int height) {
        Bitmap bitmap = pImage.getImageFromBytesNew(bytes);
        if (bitmap == null) return null;
        // createScaledBitmap throws on a zero or negative size, so width 0 gives a picture 1 pixel
        // wide.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
        // The context's resources set the drawable's density; without a context, null is passed.
        Drawable drawable = new BitmapDrawable(cComponentsCommon.getContext() != null
                ? cComponentsCommon.getContext().getResources() : null, scaled);
        // The bounds are set so callers that draw it directly get the scaled size.
        drawable.setBounds(0, 0, scaled.getWidth(), scaled.getHeight());
        return drawable;
    }
}
