// Stand-in for MPAndroidChart (com.github.mikephil, not served here): only the members the POS calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Writes the label of an axis position. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
