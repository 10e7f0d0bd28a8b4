/*
 * Makes the relative layout square by passing one incoming spec as both width and height to
 * RelativeLayout's measuring.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context) { super(context); }
    public SquareRelativeLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Compares the packed spec ints, so mode bits decide first: an AT_MOST spec is negative as
        // an int. Between equal modes, the smaller size wins.
        if (widthMeasureSpec < heightMeasureSpec) super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        else super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
