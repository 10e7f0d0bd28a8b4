/*
 * Holds a pair of color ints, one for the unselected and one for the selected state, reachable
 * through the public fields or the getter and setter methods.
 */
package com.selvorix.components.ui;

public final class PairColors {
    public int unselectedColor;
    public int selectedColor;

    public final int getColorUnselected() {
        return this.unselectedColor;
    }

    public final int getColorSelected() {
        return this.selectedColor;
    }

    public final void setColorUnselected(int color) {
        this.unselectedColor = color;
    }

    public final void setColorSelected(int color) {
        this.selectedColor = color;
    }

}
