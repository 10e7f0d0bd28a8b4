/*
 * A LinearLayout that makes itself square, using the smaller offered side for both width and
 * height.
 */
package com.selvorix.components.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FposSquareFrameLayout extends LinearLayout {
	
	public FposSquareFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public FposSquareFrameLayout(Context context) {
		super(context);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);		
		if (width>(height + 0.5f))
			width = (int)(height + 0.5f);
		else
			height = (int)(width + 0.5f);

		super.onMeasure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

	}
}
