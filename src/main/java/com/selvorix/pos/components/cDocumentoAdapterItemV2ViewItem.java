/*
 * Draws one string on the canvas at x = 5, centred on the view height, in gray or in blue when
 * highlighted. The text size is set to h/1.8 in onSizeChanged, so a height of 54 gives size 30 and
 * a baseline of 27 + 15 = 42. The setters store their values and call invalidate.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selvorix.base.common.psCommon;

public class cDocumentoAdapterItemV2ViewItem extends ViewGroup {
    public Paint paint;
    public String text;
    public boolean highlighted;
    public int textColor;
    public int selectedColor;

    public int viewWidth = 0;
    public int viewHeight = 0;

    public cDocumentoAdapterItemV2ViewItem(Context context) {
        super(context);
        // ViewGroup skips onDraw by default; this makes onDraw run.
        setWillNotDraw(false);
        initPaint();
    }

    public cDocumentoAdapterItemV2ViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        initPaint();
    }

    public final void initPaint() {
        textColor = Color.argb(255, 96, 96, 96);
        selectedColor = Color.BLUE;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(20);
        paint.setTypeface(psCommon.INSTANCE.getTf_Normal());
        paint.setTextAlign(Paint.Align.LEFT);



    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        //nothing here!
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (paint==null) return;

        // Establece el color del texto según si está seleccionado o no
        if (!highlighted) {
            paint.setColor(textColor);
        } else {
            paint.setColor(selectedColor);
        }

        // If drawing fails, for example while text is still null, the view is left blank rather
        // than the failure propagating.
        try {
            canvas.drawText(text, 5, viewHeight / 2 + paint.getTextSize() / 2, paint);
        } catch (Exception iex) {
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;

        if (paint != null)
            paint.setTextSize(h / 1.8f);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setLine(String text, boolean highlighted) {
        this.text = text;
        this.highlighted = highlighted;

        invalidate(); // Redibuja la vista
    }

    public void setLine1(String text) {
        this.text = text;
        invalidate(); // Redibuja la vista
    }

    public void setRemark1(boolean highlighted) {
        this.highlighted = highlighted;
        invalidate(); // Redibuja la vista
    }
}
