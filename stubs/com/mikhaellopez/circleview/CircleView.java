// Stand-in for CircleView (com.mikhaellopez, not served here): only the members the POS calls.
package com.mikhaellopez.circleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A filled circle with a border, used as a status light. */
public class CircleView extends View {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int circleColor = 0xFFFFFFFF;
    private int shadowColor = 0xFF000000;
    private int borderColor = 0xFF000000;
    private float borderWidth;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
        invalidate();
    }

    public int getCircleColor() {
        return circleColor;
    }

    /**
     * The shadow color is only stored and never drawn, whereas the library draws a shadow in it.
     */
    public void setShadowColor(int color) {
        this.shadowColor = color;
        invalidate();
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderWidth(float width) {
        this.borderWidth = width;
        invalidate();
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - borderWidth;
        fill.setColor(circleColor);
        canvas.drawCircle(cx, cy, Math.max(r, 0f), fill);
        if (borderWidth > 0f) {
            border.setColor(borderColor);
            border.setStrokeWidth(borderWidth);
            canvas.drawCircle(cx, cy, Math.max(r + borderWidth / 2f, 0f), border);
        }
    }
}
