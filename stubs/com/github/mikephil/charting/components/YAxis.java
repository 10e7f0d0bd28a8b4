// Stand-in for MPAndroidChart (com.github.mikephil, not served here): only the members the POS calls.
package com.github.mikephil.charting.components;

/** A y axis, left or right. */
public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency side;

    public YAxis(AxisDependency side) {
        this.side = side;
    }

    public AxisDependency getAxisDependency() {
        return side;
    }
}
