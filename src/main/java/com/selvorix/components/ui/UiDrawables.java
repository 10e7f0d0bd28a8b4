/*
 * Builds a state list background for a raised key out of rounded rectangles. Each state is a
 * two-layer drawable: a fully rounded background below, and a face on top that is inset from the
 * bottom by layerOffset, so a ledge of background shows under the face. The chainable setters fill
 * the fields, and generateKeyboardDrawable reads them when it is called, so setters must run
 * first. Enabled shows baseColor over pressedColor, pressed shows a translucent baseColor over
 * pressedColor, and disabled shows baseColor over disabledColor.
 */
package com.selvorix.components.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import androidx.core.graphics.ColorUtils;

import org.jetbrains.annotations.NotNull;

public final class UiDrawables {
    /**
     * Face color in the enabled and disabled states, and the source of the translucent pressed
     * face.
     */
    public int baseColor;
    public float topLeftRadius;
    public float topRightRadius;
    public float bottomLeftRadius;
    public float bottomRightRadius;
    /**
     * Background color under the face in both the enabled and the pressed states.
     */
    public int pressedColor;
    public int disabledColor;
    /**
     * Height in pixels of the visible background ledge below the face; 0 makes the face cover the
     * whole background.
     */
    public int layerOffset;

    /**
     * Corner radii and layerOffset start at 0, giving square, flat layers until the setters run.
     */
    public UiDrawables() {
        this.baseColor = -1;
        this.pressedColor = -1;
        this.disabledColor = -3092272;
    }

    @NotNull
    public final UiDrawables setColors(int color) {
        this.baseColor = color;
        return this;
    }

    @NotNull
    public final UiDrawables setColors(int color, int pressed) {
        this.baseColor = color;
        this.pressedColor = pressed;
        return this;
    }

    @NotNull
    public final UiDrawables setCorners(float topLeft, float topRight, float bottomLeft, float bottomRight) {
        this.topLeftRadius = topLeft;
        this.topRightRadius = topRight;
        this.bottomLeftRadius = bottomLeft;
        this.bottomRightRadius = bottomRight;
        return this;
    }

    @NotNull
    public final UiDrawables setCorners(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        this.topLeftRadius = (float)topLeft;
        this.topRightRadius = (float)topRight;
        this.bottomLeftRadius = (float)bottomLeft;
        this.bottomRightRadius = (float)bottomRight;
        return this;
    }


    @NotNull
    public final UiDrawables setLayerDisplacement(int offset) {
        this.layerOffset = offset;
        return this;
    }

    @NotNull
    public final StateListDrawable generateKeyboardDrawable() {
        // StateListDrawable uses the first entry that matches, so a disabled key shows the
        // disabled layers even while pressed, and the empty state set, which matches everything,
        // must stay last.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-16842910}, this.createDisabledLayers());
        drawable.addState(new int[]{16842919}, this.createPressedLayers());
        drawable.addState(new int[0], this.createEnabledLayers());
        return drawable;
    }

    public final LayerDrawable createEnabledLayers() {
        Drawable[] layers = new Drawable[]{this.createEnabledBackground(), this.createEnabledFace()};
        LayerDrawable drawable = new LayerDrawable(layers);
        // LayerDrawable.setLayerGravity needs API level 23 or higher; the face layer is pinned to
        // the top.
        drawable.setLayerGravity(1, Gravity.TOP);
        // Bottom padding keeps a host view's content off the ledge, so it stays over the face.
        drawable.setPadding(0, 0, 0, this.layerOffset);
        // Example: with layerOffset 8 on a 100 px tall key, the face covers 0..92 and the bottom 8
        // px of the background stay visible.
        drawable.setLayerInset(1, 0, 0, 0, this.layerOffset);
        return drawable;
    }

    public final LayerDrawable createPressedLayers() {
        Drawable[] layers = new Drawable[]{this.createPressedBackground(), this.createPressedFace()};
        LayerDrawable drawable = new LayerDrawable(layers);
        drawable.setLayerGravity(1, Gravity.TOP);
        drawable.setPadding(0, 0, 0, this.layerOffset);
        drawable.setLayerInset(1, 0, 0, 0, this.layerOffset);
        return drawable;
    }

    public final LayerDrawable createDisabledLayers() {
        Drawable[] layers = new Drawable[]{this.createDisabledBackground(), this.createDisabledFace()};
        LayerDrawable drawable = new LayerDrawable(layers);
        drawable.setLayerGravity(1, Gravity.TOP);
        drawable.setPadding(0, 0, 0, this.layerOffset);
        drawable.setLayerInset(1, 0, 0, 0, this.layerOffset);
        return drawable;
    }

    public final Drawable createEnabledBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable takes four x/y radius pairs clockwise from top-left, so each corner
        // value is repeated for both axes.
        drawable.setCornerRadii(new float[]{
                this.topLeftRadius, this.topLeftRadius,
                this.topRightRadius, this.topRightRadius,
                this.bottomRightRadius, this.bottomRightRadius,
                this.bottomLeftRadius, this.bottomLeftRadius});
        drawable.setColor(this.pressedColor);
        // A zero-width stroke draws no border.
        drawable.setStroke(0, 0);
        return drawable;
    }

    public final Drawable createEnabledFace() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Bottom corners are square, so only the background rounds the bottom of the key and the
        // face meets the ledge with a straight edge.
        drawable.setCornerRadii(new float[]{
                this.topLeftRadius, this.topLeftRadius,
                this.topRightRadius, this.topRightRadius,
                0.0F, 0.0F, 0.0F, 0.0F});
        drawable.setColor(this.baseColor);
        drawable.setStroke(0, 0);
        return drawable;
    }

    public final Drawable createPressedBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{
                this.topLeftRadius, this.topLeftRadius,
                this.topRightRadius, this.topRightRadius,
                this.bottomRightRadius, this.bottomRightRadius,
                this.bottomLeftRadius, this.bottomLeftRadius});
        drawable.setColor(this.pressedColor);
        drawable.setStroke(0, 0);
        return drawable;
    }

    public final Drawable createPressedFace() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{
                this.topLeftRadius, this.topLeftRadius,
                this.topRightRadius, this.topRightRadius,
                0.0F, 0.0F, 0.0F, 0.0F});
        // The face becomes partly transparent, so pressedColor underneath blends through it while
        // the key is pressed.
        drawable.setColor(this.toTranslucentColor(this.baseColor));
        drawable.setStroke(0, 0);
        return drawable;
    }

    public final Drawable createDisabledBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{
                this.topLeftRadius, this.topLeftRadius,
                this.topRightRadius, this.topRightRadius,
                this.bottomRightRadius, this.bottomRightRadius,
                this.bottomLeftRadius, this.bottomLeftRadius});
        drawable.setColor(this.disabledColor);
        drawable.setStroke(0, 0);
        return drawable;
    }

    public final Drawable createDisabledFace() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{
                this.topLeftRadius, this.topLeftRadius,
                this.topRightRadius, this.topRightRadius,
                0.0F, 0.0F, 0.0F, 0.0F});
        drawable.setColor(this.baseColor);
        drawable.setStroke(0, 0);
        return drawable;
    }

    public final int toTranslucentColor(int color) {
        // Replaces only the alpha byte with 160 of 255, about 63% opaque, and keeps the RGB
        // channels.
        return ColorUtils.setAlphaComponent(color, 160);
    }
}
