/*
 * Measures the RoundedImageView as a square of side min(width spec size, height spec size),
 * ignoring spec modes. The superclass measuring is skipped, so the drawable's size has no effect,
 * and rounding and drawing stay with RoundedImageView.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

public class SquareRoundedImageView extends RoundedImageView {
    public SquareRoundedImageView(Context context) { super(context); }
    public SquareRoundedImageView(Context context, AttributeSet attrs) { super(context, attrs); }
    public SquareRoundedImageView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }
}
