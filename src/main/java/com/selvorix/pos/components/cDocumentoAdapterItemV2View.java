/*
 * Draws a ticket row's three text strings straight onto the canvas, with no child views. Line1 is
 * a small line at the top. Line2 is bold and shortened until it fits beside the price. Line3 is
 * the price, large and bold, at the opposite edge. Text sizes follow the height given to
 * onSizeChanged, and placement mirrors for right-to-left locales. setLine and the single-field
 * setters store the text and call invalidate to redraw.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selvorix.base.common.psCommon;

import java.util.Locale;

public class cDocumentoAdapterItemV2View extends ViewGroup {
    public Paint line1Paint;
    public Paint line2Paint;
    public Paint pricePaint;
    public String line1;
    public String line2;
    public String line3;
    public int textColor;
    public int selectedColor;
    public boolean selected = false;

    public int viewWidth = 0;
    public int viewHeight = 0;

    public cDocumentoAdapterItemV2View(Context context) {
        super(context);
        // ViewGroup skips onDraw by default; setWillNotDraw(false) makes onDraw run.
        setWillNotDraw(false);
        initPaints();
    }

    public cDocumentoAdapterItemV2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        initPaints();
    }

    /**
     * These starting sizes are replaced by height-based sizes once onSizeChanged runs.
     */
    public final void initPaints() {
        textColor = Color.argb(255, 96, 96, 96);
        selectedColor = Color.BLUE;

        line1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        line1Paint.setColor(textColor);
        line1Paint.setTextSize(20);
        line1Paint.setTypeface(psCommon.INSTANCE.getTf_Normal());

        line2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        line2Paint.setColor(textColor);
        line2Paint.setTextSize(20);
        line2Paint.setTypeface(psCommon.INSTANCE.getTf_Bold());
        line2Paint.setTextAlign(Paint.Align.LEFT);

        pricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pricePaint.setColor(textColor);
        pricePaint.setTextSize(40);
        pricePaint.setTypeface(psCommon.INSTANCE.getTf_Bold());
        pricePaint.setTextAlign(Paint.Align.RIGHT);

        // Alignment is fixed from the default locale here, and onDraw checks the locale again to
        // choose the matching drawing routine.
        int textDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());

        if (textDirection == View.LAYOUT_DIRECTION_LTR) {
            line1Paint.setTextAlign(Paint.Align.LEFT);
            line2Paint.setTextAlign(Paint.Align.LEFT);
            pricePaint.setTextAlign(Paint.Align.RIGHT);
        } else {
            line1Paint.setTextAlign(Paint.Align.RIGHT);
            line2Paint.setTextAlign(Paint.Align.RIGHT);
            pricePaint.setTextAlign(Paint.Align.LEFT);
        }


    }

    /**
     * There are no children, so there is nothing to lay out.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        //nothing here!
    }

    public void draw_regular(Canvas canvas)
    {
        if (line1 == null) line1 = "";
        // Baseline example for height 60 and size 20: 30 − (30 − 20)/2 = 25.
        canvas.drawText(line1, 5, viewHeight / 2 - (viewHeight / 2 - line1Paint.getTextSize())/2.0f, line1Paint);

        if (!selected)
        {
            line2Paint.setColor(textColor);
        } else {
            line2Paint.setColor(selectedColor);
        }

        String actual2 = "";

        if (line2 == null) line2 = "";
        if (line3 == null) line3 = "";

        // Line2 loses one character at a time until its width plus the price width is at most
        // viewWidth − 20. It becomes empty if even one character does not fit. For example, with a
        // width of 300 and a price of 120, the name is cut to at most 160 pixels.
        int indexSpace = 1;
        actual2 = line2;

        Rect textRect3 = new Rect();
        pricePaint.getTextBounds(line3, 0, line3.length(), textRect3);

        while (actual2.length()>0)
        {
            Rect textRect2 = new Rect();
            line2Paint.getTextBounds(actual2, 0, actual2.length(), textRect2);

            int allTextWidth = textRect2.width() + textRect3.width();

            if (allTextWidth <= (viewWidth-20)) break;

            actual2 = actual2.substring(0, actual2.length()-indexSpace);
        }

        // For height 60 and size 20, the baseline is 60 − (30 − 20)/2 − 5 = 50.
        canvas.drawText(actual2, 5, viewHeight - (viewHeight / 2 - line2Paint.getTextSize())/2.0f-5, line2Paint);

        if (line3 == null) line3 = "";
        // The price is drawn right-aligned at viewWidth − 5. For height 60 and size 40, its
        // baseline is 30 + 20 − 5 = 45.
        canvas.drawText(line3, viewWidth-5, viewHeight / 2 + pricePaint.getTextSize()/2-5, pricePaint);

        if (psCommon.INSTANCE.isExtendedLog())
        {
        }
    }

    /**
     * Mirror of draw_regular: the text lines are anchored at viewWidth − 5 with right alignment,
     * and the price at x = 5 with left alignment.
     */
    public void draw_regular_rtl(Canvas canvas)
    {
        if (line1 == null) line1 = "";
        canvas.drawText(line1, viewWidth-5, viewHeight / 2 - (viewHeight / 2 - line1Paint.getTextSize())/2.0f, line1Paint);

        if (!selected)
        {
            line2Paint.setColor(textColor);
        } else {
            line2Paint.setColor(selectedColor);
        }

        String actual2 = "";

        if (line2 == null) line2 = "";
        if (line3 == null) line3 = "";

        int indexSpace = 1;
        actual2 = line2;

        Rect textRect3 = new Rect();
        pricePaint.getTextBounds(line3, 0, line3.length(), textRect3);

        while (actual2.length()>0)
        {
            Rect textRect2 = new Rect();
            line2Paint.getTextBounds(actual2, 0, actual2.length(), textRect2);

            int allTextWidth = textRect2.width() + textRect3.width();

            if (allTextWidth <= (viewWidth-20)) break;

            actual2 = actual2.substring(0, actual2.length()-indexSpace);
        }

        Rect textRect2X = new Rect();
        line2Paint.getTextBounds(actual2, 0, actual2.length(), textRect2X);

        canvas.drawText(actual2, viewWidth-5, viewHeight - (viewHeight / 2 - line2Paint.getTextSize())/2.0f-5, line2Paint);

        if (line3 == null) line3 = "";
        canvas.drawText(line3, 5, viewHeight / 2 + pricePaint.getTextSize()/2-5, pricePaint);

        if (psCommon.INSTANCE.isExtendedLog())
        {
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The drawing routine is chosen on every draw from the current default locale.
        int textDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());

        if (textDirection == View.LAYOUT_DIRECTION_LTR) {
            draw_regular(canvas);
        } else {
            draw_regular_rtl(canvas);
        }
    }

    /**
     * The text lines get one third of the height and the price two thirds. A height of 60 gives
     * sizes 20 and 40.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;

        if (line1Paint!=null)
            line1Paint.setTextSize(h/3.0f);
        if (line2Paint!=null)
            line2Paint.setTextSize(h/3.0f);
        if (pricePaint!=null)
            pricePaint.setTextSize(h/1.5f);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * A true selected value draws line2 in selectedColor instead of textColor.
     */
    public void setLine(String line1, String line2, String line3, Boolean selected) {
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.selected = selected;

        invalidate();
    }

    public void setLine1(String line) {
        this.line1 = line;
        invalidate();
    }

    public void setLine2(String line) {
        this.line2 = line;
        invalidate();
    }

    public void setLine3(String line) {
        this.line3 = line;
        invalidate();
    }

    /**
     * Changes only the colour of line2.
     */
    public void setRemark2(Boolean selected) {
        this.selected = selected;
        invalidate();
    }

}
