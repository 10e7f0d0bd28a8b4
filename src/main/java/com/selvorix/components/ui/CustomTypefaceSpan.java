/*
 * Replaces the paint's typeface with the given one during both measuring and drawing, so text
 * widths match what is drawn. Styles that the old typeface had but the new one lacks are imitated
 * with fake bold and a skew.
 */
package com.selvorix.components.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A span that draws its text with the given typeface (TypefaceSpan takes only a family name).
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Both states call the same code so measuring and drawing use the same font.
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        if (typeface == null) return;
        Typeface old = paint.getTypeface();
        int oldStyle = old != null ? old.getStyle() : 0;
        // Styles the old font had but the new one lacks: old bold-italic (3) with a bold typeface
        // (1) gives 3 & ~1 = 2, so only italic is faked.
        int fake = oldStyle & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) paint.setFakeBoldText(true);
        if ((fake & Typeface.ITALIC) != 0) paint.setTextSkewX(-0.25f);
        // The typeface is set after the fake styles, which were computed from the old one.
        paint.setTypeface(typeface);
    }
}
