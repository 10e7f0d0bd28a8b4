// Stand-in for MaterialChipView (com.robertlevonyan, not served here): only the members the POS calls.
package com.robertlevonyan.views.chip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/** A rounded label with a background colour, a text colour and an optional icon on its left. */
public class Chip extends TextView {
    private final GradientDrawable background = new GradientDrawable();
    private int chipBackgroundColor = 0xFFE0E0E0;
    private int chipTextColor = 0xFF000000;
    private Drawable chipIcon;
    private boolean closable;
    private boolean selectable;

    public Chip(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        background.setColor(chipBackgroundColor);
        setBackground(background);
    }

    public void setCornerRadius(int radius) {
        background.setCornerRadius(radius);
        invalidate();
    }

    public void setChipBackgroundColor(int color) {
        this.chipBackgroundColor = color;
        background.setColor(color);
        invalidate();
    }

    public int getChipBackgroundColor() {
        return chipBackgroundColor;
    }

    public void setChipTextColor(int color) {
        this.chipTextColor = color;
        setTextColor(color);
    }

    public int getChipTextColor() {
        return chipTextColor;
    }

    public void setChipIcon(Drawable icon) {
        this.chipIcon = icon;
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    public void setChipIcon(Bitmap icon) {
        setChipIcon(icon == null ? null : new BitmapDrawable(getResources(), icon));
    }

    public Drawable getChipIcon() {
        return chipIcon;
    }

    /**
     * This stub only stores the flag and draws no close icon, unlike MaterialChipView, where a
     * closable chip shows a close icon.
     */
    public void setClosable(boolean closable) {
        this.closable = closable;
    }

    public boolean isClosable() {
        return closable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        setClickable(selectable);
    }

    public boolean isSelectable() {
        return selectable;
    }
}
