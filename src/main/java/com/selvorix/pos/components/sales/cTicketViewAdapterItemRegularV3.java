/*
 * Draws one ticket line as a view with no children, painting all text straight onto the canvas in
 * onDraw. Callers fill the text fields through setLine or the single setters, and each setter
 * calls invalidate to trigger a redraw. onSizeChanged records the size that every draw method lays
 * out against, so nothing sensible is drawn before the first layout pass. onDraw picks one of
 * three layouts: a one-row kiosk layout, or a two-row regular layout in left-to-right or
 * right-to-left form according to the default locale. initPaints fixes paint sizes, colours and
 * alignment, and setIsKiosk re-runs it so that kiosk sizes apply.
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

public class cTicketViewAdapterItemRegularV3 extends ViewGroup {
    /**
     * The paints are built by initPaints, and the draw methods change namePaint's colour while
     * drawing, so that colour carries over from one draw to the next.
     */
    public Paint unitsPaint, detailPaint, remarkPaint, namePaint, totalPaint;
    /**
     * The draw methods replace null values here with empty strings before measuring, so they never
     * measure a null.
     */
    public String lineUnits, lineDetail, lineRemark, lineName, lineTotal;
    /**
     * Fixed ARGB values set in initPaints. alertColor is used for the name when remark2 is true;
     * okColor is only assigned here.
     */
    public int nameColor, totalColor, detailColor,alertColor, normalColor, okColor;
    /**
     * When true, the regular layouts draw the name in alertColor instead of normalColor.
     */
    public boolean remark2 = false;
    /**
     * Selects both the kiosk text sizes and the Draw_Kiosk layout, but the paints only pick up the
     * new sizes once initPaints runs again, as setIsKiosk does.
     */
    public boolean isKiosk = false;
    public boolean IsPackEdit = false;
    public boolean  flagged = false;

    /**
     * Zero until onSizeChanged runs. At zero width the name-trimming loops cut the name down to an
     * empty string.
     */
    public int viewWidth = 0, viewHeight = 0;

    /**
     * setWillNotDraw(false) is required because a ViewGroup skips onDraw by default. initPaints
     * runs here while isKiosk is still false, so the non-kiosk sizes are used first.
     */
    public cTicketViewAdapterItemRegularV3(Context context) {
        super(context);
        setWillNotDraw(false);
        initPaints();
    }

    public cTicketViewAdapterItemRegularV3(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        initPaints();
    }

    /**
     * Total text size in pixels: 28sp for a forced-portrait plus-mini kiosk, 22sp in every other
     * case.
     */
    private int getBigTextSize() {

        if (!isKiosk)
            return pBasics.spToPx(22, getContext());
        else {
            if (pBasics.isForcedPortrait()) {
                if (pBasics.isPlusMiniKiosk())
                    return pBasics.spToPx(28, getContext());
                else
                    return pBasics.spToPx(22, getContext());
            }
            else
                return pBasics.spToPx(22, getContext());
        }
    }

    /**
     * Text size in pixels for units, detail, remark and name: 14sp outside kiosk mode, 22sp for a
     * forced-portrait plus-mini kiosk, and 16sp for other kiosks.
     */
    private int getNormalTextSize() {

        if (!isKiosk)
            return pBasics.spToPx(14, getContext());
        else {
            if (pBasics.isForcedPortrait()) {
                if (pBasics.isPlusMiniKiosk())
                    return pBasics.spToPx(22, getContext());
                else
                    return pBasics.spToPx(16, getContext());
            }
            else
                return pBasics.spToPx(16, getContext());
        }
    }

    /**
     * Left empty because the view draws its content itself and has no child views to place.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // No hay children
    }

    /**
     * Rebuilds all five paints from scratch, so it can be called again at any time. The text sizes
     * depend on isKiosk at the moment of the call. Only the total uses the big size and right
     * alignment, because it is anchored to the far edge.
     */
    public final void initPaints() {
        detailColor = Color.argb(255, 128, 128, 128);
        nameColor = Color.argb(255, 96, 96, 96);
        totalColor = Color.argb(255, 32, 32, 32);
        normalColor =  Color.argb(255, 64, 64, 64);

        okColor = Color.argb(255, 0x2e, 0x7d, 0x32);
        alertColor = Color.RED;

        unitsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitsPaint.setColor(nameColor);
        unitsPaint.setTextSize(getNormalTextSize());
        unitsPaint.setTypeface(psCommon.INSTANCE.getTf_Normal());
        unitsPaint.setTextAlign(Paint.Align.LEFT);

        detailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        detailPaint.setColor(detailColor);
        detailPaint.setTextSize(getNormalTextSize());
        detailPaint.setTypeface(psCommon.INSTANCE.getTf_Normal());
        detailPaint.setTextAlign(Paint.Align.LEFT);

        remarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        remarkPaint.setColor(nameColor);
        remarkPaint.setTextSize(getNormalTextSize());
        remarkPaint.setTypeface(psCommon.INSTANCE.getTf_Normal());
        remarkPaint.setTextAlign(Paint.Align.LEFT);

        namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        namePaint.setColor(normalColor);
        namePaint.setTextSize(getNormalTextSize());
        namePaint.setTypeface(psCommon.INSTANCE.getTf_Bold());
        namePaint.setTextAlign(Paint.Align.LEFT);

        totalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        totalPaint.setColor(totalColor);
        totalPaint.setTextSize(getBigTextSize());
        totalPaint.setTypeface(psCommon.INSTANCE.getTf_Bold());
        totalPaint.setTextAlign(Paint.Align.RIGHT);

        // Outside kiosk mode, in right-to-left locales the start-aligned texts anchor on their right edge and the
        // total anchors on its left, matching Draw_Regular_rtl, which draws the total at x=5.
        if (isKiosk || TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {

            unitsPaint.setTextAlign(Paint.Align.LEFT);
            detailPaint.setTextAlign(Paint.Align.LEFT);
            remarkPaint.setTextAlign(Paint.Align.LEFT);
            namePaint.setTextAlign(Paint.Align.LEFT);
            totalPaint.setTextAlign(Paint.Align.RIGHT);
        } else {
            unitsPaint.setTextAlign(Paint.Align.RIGHT);
            detailPaint.setTextAlign(Paint.Align.RIGHT);
            remarkPaint.setTextAlign(Paint.Align.RIGHT);
            namePaint.setTextAlign(Paint.Align.RIGHT);
            totalPaint.setTextAlign(Paint.Align.LEFT);
        }

    }

    /**
     * Kiosk mode always uses Draw_Kiosk, whatever the locale direction. This matches initPaints,
     * which keeps left alignment for kiosks.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {
            if (isKiosk)
                Draw_Kiosk(canvas);
            else
                Draw_Regular(canvas);
        } else {
            if (isKiosk)
                Draw_Kiosk(canvas);
            else
                Draw_Regular_rtl(canvas);
        }
    }

    /**
     * Lays out two rows around the vertical centre. The first row holds units, detail and remark,
     * each placed after the measured width of the previous text plus 3px. The second row holds the
     * name at x=5, and the total is drawn on the right.
     */
    public void Draw_Regular(Canvas canvas) {

        int offsetBP = 3;

        Rect tb = new Rect();

        // tb ends up holding namePaint's bounds for the sample text, and its height separates the
        // two rows.
        unitsPaint.getTextBounds("99,0",0,4,tb);
        namePaint.getTextBounds("99,0",0,4,tb);
        float nameHeightText = tb.height();

        // Half of 3dp in pixels. For example, if DPtoPixels(3) returns 6, then with viewHeight 100
        // and a name height of 20 the row baselines are 47 and 73.
        double dpComp = pBasics.DPtoPixels(offsetBP)/2.0;

        float linea1Baseline = (float) (viewHeight/2.0 - dpComp);
        float linea2Baseline = (float) (viewHeight/2.0 + nameHeightText + dpComp);

        int offset = 5;

        if (lineUnits == null) lineUnits= "";
        canvas.drawText(lineUnits, 5, linea1Baseline, unitsPaint);
        Rect unitsBounds = new Rect();
        unitsPaint.getTextBounds(lineUnits , 0, lineUnits.length(), unitsBounds);
        offset += unitsBounds.width() + 3;

        if (lineDetail == null) lineDetail = "";
        canvas.drawText(lineDetail, offset, linea1Baseline, detailPaint);
        Rect detailBounds = new Rect();
        detailPaint.getTextBounds(lineDetail , 0, lineDetail.length(), detailBounds);
        offset += detailBounds.width() + 3;
        if (lineRemark == null) lineRemark = "";
        canvas.drawText(lineRemark, offset, linea1Baseline, remarkPaint);

        // The colour is set on every draw because namePaint is shared with Draw_Kiosk, which
        // leaves it at nameColor.
        if (remark2==false) namePaint.setColor(normalColor); else namePaint.setColor(alertColor);

        if (lineName == null) lineName= "";
        if (lineTotal == null) lineTotal= "";

        String s = lineName;

        Rect totalTextBounds = new Rect();
        totalPaint.getTextBounds(lineTotal, 0, lineTotal.length(), totalTextBounds);

        // Recorta el nombre hasta que quepa junto al total
        while (true) {
            if (s.length() <= 0)
                break;

            namePaint.getTextBounds(s, 0, s.length(), detailBounds);

            if (detailBounds.width() + totalTextBounds.width() <= (viewWidth - 20))
                break;

            s = s.substring(0, s.length()-1);
        }

        canvas.drawText(s, 5, linea2Baseline, namePaint);

        if (lineTotal == null) lineTotal= "";
        // The total is right-aligned at 5px from the right edge. Its baseline is half the text
        // size plus half the height minus 5; for example, size 44 and height 100 give 22 + 50 - 5
        // = 67. viewHeight/2 is integer division.
        canvas.drawText(lineTotal, viewWidth-5, totalPaint.getTextSize()/2.0F + viewHeight/2 - 5.0F, totalPaint);
    }

    /**
     * Mirror of Draw_Regular for right-to-left locales. It uses the same baselines, a 7px gap
     * between first-row texts, the name right-aligned at viewWidth-5 and the total at x=5.
     */
    public void Draw_Regular_rtl(Canvas canvas) {

        // The layout runs from the right edge leftwards, subtracting each width after drawing
        // because the paints are right-aligned.
        int offset = viewWidth - 5;
        int offsetBP = 3;

        Rect tb = new Rect();

        unitsPaint.getTextBounds("99,0",0,4,tb);
        namePaint.getTextBounds("99,0",0,4,tb);
        float nameHeightText = tb.height();

        double dpComp = pBasics.DPtoPixels(offsetBP)/2.0;
        float linea1Baseline = (float) (viewHeight/2.0 - dpComp);
        float linea2Baseline = (float) (viewHeight/2.0 + nameHeightText + dpComp);

        if (lineUnits == null) lineUnits= "";
        Rect unitsBounds = new Rect();
        unitsPaint.getTextBounds(lineUnits , 0, lineUnits.length(), unitsBounds);
        // The text is drawn before the offset is moved, since a right-aligned text ends at the
        // anchor and grows leftward.
        canvas.drawText(lineUnits, offset, linea1Baseline, unitsPaint);
        offset -= unitsBounds.width() ;
        offset -= 7;
        if (lineDetail == null) lineDetail = "";
        Rect detailBounds = new Rect();
        detailPaint.getTextBounds(lineDetail , 0, lineDetail.length(), detailBounds);
        canvas.drawText(lineDetail, offset, linea1Baseline, detailPaint);
        offset -= detailBounds.width();
        offset -= 7;
        if (lineRemark == null) lineRemark = "";

        canvas.drawText(lineRemark, offset, linea1Baseline, remarkPaint);

        if (remark2==false) namePaint.setColor(normalColor); else namePaint.setColor(alertColor);

        if (lineName == null) lineName= "";
        if (lineTotal == null) lineTotal= "";

        Rect totalTextBounds = new Rect();
        totalPaint.getTextBounds(lineTotal, 0, lineTotal.length(), totalTextBounds);

        String s = lineName;
        // Recorta el nombre hasta que quepa junto al total
        while (true) {
            if (s.length() <= 0)
                break;

            namePaint.getTextBounds(s, 0, s.length(), detailBounds);

            if (detailBounds.width() + totalTextBounds.width() <= (viewWidth - 20))
                break;

            s = s.substring(0, s.length()-1);
        }

        canvas.drawText(s, viewWidth - 5, linea2Baseline, namePaint);

        if (lineTotal == null) lineTotal= "";
        canvas.drawText(lineTotal, 5, totalPaint.getTextSize()/2.0F + viewHeight/2 - 5.0F, totalPaint);
    }

    /**
     * Single-row layout: units, detail, a literal " x ", then the name after five 5dp gaps, with
     * the total at the right edge. lineRemark is not drawn in this layout.
     */
    public void Draw_Kiosk(Canvas canvas) {

        int offsetBP = pBasics.dpToPx(getContext(), 5);

        int offset = 0;

        if (lineUnits == null) lineUnits= "";

        Rect tb = new Rect();

        unitsPaint.getTextBounds("Z",0,1,tb);
        int cantidadHeightText = tb.height();

        // Centres the row by putting the baseline half the height of a "Z" below the view's
        // middle. For example, a "Z" 20px tall in an 80px view gives a baseline of 10 + 40 = 50.
        int linea1Baseline = cantidadHeightText/2 + viewHeight/2;

        offset = 5;

        canvas.drawText(lineUnits, offset, linea1Baseline, unitsPaint);
        Rect unitsBounds = new Rect();
        unitsPaint.getTextBounds(lineUnits , 0, lineUnits.length(), unitsBounds);
        int unitsWidth = unitsBounds.width();
        offset += unitsWidth + offsetBP;

        if (lineDetail == null) lineDetail = "";
        canvas.drawText(lineDetail, offset, linea1Baseline, detailPaint);
        Rect detailBounds = new Rect();
        detailPaint.getTextBounds(lineDetail , 0, lineDetail.length(), detailBounds);
        int detailWidth = detailBounds.width();
        offset += detailWidth + offsetBP;
        canvas.drawText(" x ", offset, linea1Baseline, unitsPaint);
        unitsPaint.getTextBounds(" x " , 0, 3, unitsBounds);
        int xWidth = unitsBounds.width();
        // unitsBounds is reused here, so it now holds the bounds of " x " rather than of the
        // units.
        offset += xWidth + offsetBP + offsetBP + offsetBP + offsetBP + offsetBP;

        if (lineName == null) lineName= "";
        if (lineTotal == null) lineTotal= "";

        Rect totalTextBounds = new Rect();
        totalPaint.getTextBounds(lineTotal, 0, lineTotal.length(), totalTextBounds);
        String s = lineName;
        // Recorta el nombre hasta que quepa entre el desplazamiento y el total
        while (true) {
            if (s.length() <= 0)
                break;

            namePaint.getTextBounds(s, 0, s.length(), detailBounds);

            if (offset + detailBounds.width() + totalTextBounds.width() <= (viewWidth - 20))
                break;

            s = s.substring(0, s.length()-1);
        }
        // The name is drawn with whatever colour namePaint already has. Resetting it to nameColor
        // afterwards means later kiosk draws use nameColor.
        canvas.drawText(s, offset, linea1Baseline, namePaint);
        namePaint.setColor(nameColor);

        if (lineTotal == null) lineTotal= "";
        canvas.drawText(lineTotal, viewWidth-5, totalPaint.getTextSize()/2.0F + viewHeight/2 - 5.0F, totalPaint);
    }

    /**
     * Records the new size before passing the call on, so that the next onDraw lays out against
     * it.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setLineUnits(String value) {
        lineUnits = value; invalidate();
    }
    public void setLineName(String value) {
        lineName = value; invalidate();
    }

    public void setRemark2(Boolean value) {
        remark2 = value; invalidate();
    }

    /**
     * Sets every text and flag at once and redraws a single time.
     */
    public void setLine(String units, String detail, String remark, String name, String total, Boolean remark2, boolean flagged) {
        lineUnits = units;
        lineDetail = detail;
        lineRemark = remark;
        lineName = name;
        lineTotal = total;
        this.remark2 = remark2;
        this.flagged = flagged;

        // When flagged, a space and the escaped character are appended to the remark. The regular
        // layouts show it; Draw_Kiosk does not draw the remark.
        if (flagged) lineRemark += " \uD83D\uDD34";
        invalidate();
    }
    public void setLineTotal(String value) {
        lineTotal = value; invalidate();
    }

    /**
     * Rebuilds the paints so that the new mode's text sizes and alignment apply. It does not call
     * invalidate itself.
     */
    public void setIsKiosk(boolean value) {
        isKiosk = value; initPaints();
    }
}
