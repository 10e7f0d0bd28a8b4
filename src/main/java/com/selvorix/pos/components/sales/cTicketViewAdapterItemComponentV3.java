/*
 * Custom ViewGroup that paints a single ticket row without child views. It paints, in order, a
 * bold name, a secondary text, line info shortened to fit, and a price at the far edge, and
 * mirrors the layout for right-to-left locales. initPaints builds the four paints, whose size
 * depends on isKiosk. The setters store text and call invalidate, and onSizeChanged records the
 * dimensions that both draw methods rely on.
 */
package com.selvorix.pos.components.sales;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;

import java.util.Locale;

public class cTicketViewAdapterItemComponentV3 extends ViewGroup {

    /**
     * Chooses the larger text sizes. Change it through setIsKiosk so the paints are rebuilt;
     * assigning the field alone leaves the current sizes.
     */
    public boolean isKiosk = false;
    public boolean IsPackEdit = false;

    /**
     * When true, suffixText is counted in the fit test and appended after shortening, so it is
     * never cut.
     */
    public boolean showSuffix=false;
    public int normalColor,secondaryColor,priceColor,remarkColor,positiveColor;
    public String suffixText;

    /**
     * mainText, secondaryText and priceText are replaced with an empty string at draw time when
     * null.
     */
    public String mainText,secondaryText, priceText, lineInfo;
    /**
     * Switches linePaint to remarkColor instead of normalColor on the next draw.
     */
    public boolean remark1;

    public Paint linePaint,secondaryPaint,pricePaint,namePaint;
    /**
     * Set only by onSizeChanged and zero until the first size is known; all positions and the fit
     * test derive from them.
     */
    public int viewWidth,viewHeight;

    public cTicketViewAdapterItemComponentV3(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; this makes the row's own painting run.
        setWillNotDraw(false);
        viewWidth=0;
        viewHeight=0;
        initPaints();
    }

    public cTicketViewAdapterItemComponentV3(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        viewWidth=0;
        viewHeight=0;
        initPaints();
    }

    /**
     * Returns the same sizes as getNormalTextSize.
     */
    private int getBigTextSize() {
        if (!isKiosk)
            return pBasics.spToPx(13f,getContext());
        else if (pBasics.isForcedPortrait() && pBasics.isPlusMiniKiosk())
            return pBasics.spToPx(22f,getContext());
        else
            return pBasics.spToPx(16f,getContext());
    }

    /**
     * 13sp outside kiosk mode, 22sp for a forced-portrait plus-mini kiosk, otherwise 16sp,
     * converted to pixels.
     */
    private int getNormalTextSize() {
        if (!isKiosk)
            return pBasics.spToPx(13f,getContext());
        else if (pBasics.isForcedPortrait() && pBasics.isPlusMiniKiosk())
            return pBasics.spToPx(22f,getContext());
        else
            return pBasics.spToPx(16f,getContext());
    }

    /**
     * Rebuilds every paint and resets the colour fields and suffixText, so any values assigned to
     * those fields beforehand are overwritten.
     */
    public final void initPaints() {
        // The leading space keeps the suffix apart from the line info it follows.
        suffixText = " \uD83D\uDD34";

        secondaryColor = Color.argb(255,128,128,128);
        normalColor = Color.argb(255,96,96,96);
        priceColor = Color.argb(255,128,128,128);
        positiveColor = Color.argb(255,46,125,50);
        remarkColor = Color.BLUE;

        namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        namePaint.setColor(normalColor);
        namePaint.setTextSize(getNormalTextSize());
        namePaint.setTypeface(psCommon.INSTANCE.getTf_Bold());
        namePaint.setTextAlign(Paint.Align.LEFT);

        secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondaryPaint.setColor(secondaryColor);
        secondaryPaint.setTextSize(getNormalTextSize());
        secondaryPaint.setTypeface(psCommon.INSTANCE.getTf_Normal());
        secondaryPaint.setTextAlign(Paint.Align.LEFT);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(normalColor);
        linePaint.setTextSize(getNormalTextSize());
        linePaint.setTypeface(psCommon.INSTANCE.getTf_Normal());
        linePaint.setTextAlign(Paint.Align.LEFT);

        pricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pricePaint.setColor(priceColor);
        pricePaint.setTextSize(getNormalTextSize());
        pricePaint.setTypeface(psCommon.INSTANCE.getTf_Bold());
        pricePaint.setTextAlign(Paint.Align.RIGHT);

        // The alignments set above are overridden by locale. In right-to-left locales the texts
        // are right-aligned and the price left-aligned, so the x passed to drawText becomes the
        // text's right edge.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())== View.LAYOUT_DIRECTION_LTR) {
            namePaint.setTextAlign(Paint.Align.LEFT);
            secondaryPaint.setTextAlign(Paint.Align.LEFT);
            linePaint.setTextAlign(Paint.Align.LEFT);
            pricePaint.setTextAlign(Paint.Align.RIGHT);
        } else {
            namePaint.setTextAlign(Paint.Align.RIGHT);
            secondaryPaint.setTextAlign(Paint.Align.RIGHT);
            linePaint.setTextAlign(Paint.Align.RIGHT);
            pricePaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses the same locale test as initPaints to pick the draw path matching the paints'
        // alignment.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())== View.LAYOUT_DIRECTION_LTR)
            drawTextLtr(canvas);
        else
            drawTextRtl(canvas);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stored for the draw methods, which read these fields instead of getWidth and getHeight.
        viewWidth=w;
        viewHeight=h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Text size depends on isKiosk, so the paints are rebuilt immediately.
     */
    public void setIsKiosk(boolean value) {
        isKiosk=value;
        initPaints();
    }

    /**
     * Maps text to the name, comment to the secondary text, text2 to the line info and text3 to
     * the price, then requests a redraw.
     */
    public void setLine(String text,String comment,String text2,String text3,boolean remark1,boolean suffix) {
        mainText=text;
        secondaryText=comment;
        lineInfo=text2;
        priceText=text3;
        this.remark1=remark1;
        showSuffix=suffix;
        invalidate();
    }

    public void setLineInfo(String text) {
        lineInfo=text;
        invalidate();
    }

    public void setRemark1(boolean remark1) {
        this.remark1=remark1;
        invalidate();
    }

    /**
     * Lays out the row from the left. The whole body is inside a try, so any exception silently
     * ends the drawing at that point.
     */
    public void drawTextLtr(Canvas canvas) {
        Rect bounds;
        try {
            int y;
            int x;

            if (this.linePaint != null) {
                if (!remark1)
                    this.linePaint.setColor(normalColor);
                else
                    this.linePaint.setColor(remarkColor);

                x=5;
                // The baseline is half the height plus half the text size; for example, a 60px row
                // with 40px text puts it at 30+20=50.
                y = viewHeight / 2;

                if (mainText==null) mainText="";
                canvas.drawText(mainText, x, y + this.linePaint.getTextSize() / 2, namePaint);

                bounds = new Rect();
                namePaint.getTextBounds(mainText, 0, mainText.length(), bounds);

                y = viewHeight / 2;
                // The next text starts 3px after the name; a name at x=5 and 100px wide puts the
                // secondary text at 108.
                x = x + bounds.width() + 3;

                if (secondaryText==null) secondaryText="";
                canvas.drawText(secondaryText, x, y + this.linePaint.getTextSize() / 2, secondaryPaint);

                bounds = new Rect();
                secondaryPaint.getTextBounds(secondaryText, 0, secondaryText.length(), bounds);

                x = x + bounds.width() + 3;

                if (priceText==null) priceText="";

                Rect priceBounds = new Rect();
                // With no price, the width of a sample price string is still reserved, so the line
                // info leaves the same room.
                if (pBasics.isNotNullAndEmpty(priceText))
                    pricePaint.getTextBounds(priceText, 0, priceText.length(), priceBounds);
                else
                    pricePaint.getTextBounds("$99,99", 0, 6, priceBounds);

                // Shorten the line info one character at a time until it fits before the price
                String workLine = lineInfo;
                // The line info, plus the suffix when shown, must end within viewWidth-20 once the
                // price width is added. With x=200, a 60px price and viewWidth 400, it must be at
                // most 120px wide. The loop drops one trailing character per pass and may end
                // empty.
                while (workLine.length()>0) {
                    String measuredLine;
                    if (showSuffix)
                        measuredLine = workLine + suffixText;
                    else
                        measuredLine = workLine;
                    linePaint.getTextBounds(measuredLine, 0, measuredLine.length(), bounds);
                    int newXl = x + bounds.width();
                    if ((newXl+priceBounds.width()) <= viewWidth-20)
                        break;
                    workLine = workLine.substring(0, workLine.length()-1);
                }

                // Added after shortening so the suffix always shows in full.
                if (showSuffix)
                    workLine = workLine + suffixText;

                y = viewHeight / 2;
                canvas.drawText(workLine, x, y + this.linePaint.getTextSize() / 2, linePaint);

                if (priceText==null) priceText="";
                // The right-aligned price paint puts the price's right edge 5px inside the view.
                x=viewWidth-5;
                y = viewHeight / 2;
                canvas.drawText(priceText, x, y + this.pricePaint.getTextSize() / 2, pricePaint);
            }
        } catch (Exception ignore) {}
    }

    /**
     * Mirrors drawTextLtr from the right edge. x tracks the left edge of what has been drawn, and
     * texts are separated by 7px gaps.
     */
    public void drawTextRtl(Canvas canvas) {
        Rect bounds;
        if (this.linePaint != null) {
            if (!remark1)
                this.linePaint.setColor(normalColor);
            else
                this.linePaint.setColor(remarkColor);
            try {
                int y;
                // Starts 5px in from the right edge.
                int x=viewWidth;
                x=x-5;

                if (mainText==null) mainText="";
                bounds = new Rect();
                namePaint.getTextBounds(mainText, 0, mainText.length(), bounds);

                // Name is drawn with its right edge at the start point by the right-aligned paint,
                // then x steps back past its width.
                x=x-bounds.width();

                y = viewHeight / 2;
                // The paint is right-aligned, so passing x plus the width places the text's right
                // edge at the previous left edge.
                canvas.drawText(mainText, x + bounds.width(), y + this.linePaint.getTextSize() / 2, namePaint);
                x = x - 7;

                if (secondaryText==null) secondaryText="";
                bounds = new Rect();
                secondaryPaint.getTextBounds(secondaryText, 0, secondaryText.length(), bounds);

                x=x-bounds.width();

                y = viewHeight / 2;
                // Same placement as the name: the right edge sits 7px left of the name.
                canvas.drawText(secondaryText, x + bounds.width(), y + this.linePaint.getTextSize() / 2, secondaryPaint);
                x = x - 7;

                if (priceText==null) priceText="";
                bounds = new Rect();

                Rect priceBounds = new Rect();
                if (pBasics.isNotNullAndEmpty(priceText))
                    pricePaint.getTextBounds(priceText, 0, priceText.length(), priceBounds);
                else
                    pricePaint.getTextBounds("$99,99", 0, 6, priceBounds);

                // Shorten the line info one character at a time until it fits
                String workLine = lineInfo;
                while (workLine.length() > 0) {
                    String measuredLine;
                    if (showSuffix)
                        measuredLine = workLine + suffixText;
                    else
                        measuredLine = workLine;

                    linePaint.getTextBounds(measuredLine, 0, measuredLine.length(), bounds);
                    int newX = x - bounds.width();
                    // newX is the left edge of the line info; it fits once it leaves room for the
                    // price plus the 20px margin.
                    if ((newX-priceBounds.width()) >= 20)
                        break;
                    workLine = workLine.substring(0, workLine.length()-1);
                }

                if (showSuffix)
                    workLine = workLine + suffixText;

                y = viewHeight / 2;
                // With right alignment the line info ends at x. For x=300 and a 60px price, the
                // loop kept it at most 220px wide so that 300-220-60 leaves 20px.
                canvas.drawText(workLine, x, y + this.linePaint.getTextSize() / 2, linePaint);

                if (priceText==null) priceText="";
                // The left-aligned price paint starts the price 5px from the left edge, opposite
                // the name.
                x=5;
                y = viewHeight / 2;
                canvas.drawText(priceText, x, y + this.pricePaint.getTextSize() / 2, pricePaint);
            } catch (Exception ignore) {}
        }
    }


}
