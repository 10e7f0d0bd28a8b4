/*
 * Measures the image view as a square whose side is the smaller of the two incoming spec sizes.
 * Spec modes and the image's own size are not consulted, so an UNSPECIFIED spec of size 0 yields 0
 * by 0.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
	public SquareImageView(Context context) { super(context); }
	public SquareImageView(Context context, AttributeSet attrs) { super(context, attrs); }
	public SquareImageView(Context context, AttributeSet attrs,int defStyle) { super(context, attrs, defStyle); }
	@Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}
}
