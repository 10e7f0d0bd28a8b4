/*
 * Keeps the frame square by letting its width decide both sides.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame as high as it is wide.
 */
public class cSquareFrameLayout extends FrameLayout {

    public cSquareFrameLayout(Context context) {
        super(context);
    }

    public cSquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public cSquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for the height as well, so the frame and its children measure
        // as a square. For example, a 200px-wide slot gives 200x200, whatever height the parent
        // offers.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
