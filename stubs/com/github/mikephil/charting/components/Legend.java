// Stand-in for MPAndroidChart (com.github.mikephil, not served here): only the members the POS calls.
package com.github.mikephil.charting.components;

/** The legend of a chart and where it stands. */
public class Legend extends ComponentBase {
    /**
     * MPAndroidChart's enum has more positions than these two.
     */
    public enum LegendPosition {
        ABOVE_CHART_LEFT, BELOW_CHART_RIGHT
    }

    private LegendPosition position = LegendPosition.BELOW_CHART_RIGHT;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }
}
