// Stand-in for MPAndroidChart (com.github.mikephil, not served here): only the members the POS calls.
package com.github.mikephil.charting.formatter;

/** Writes a value drawn on a chart. */
public abstract class ValueFormatter {
    public abstract String getFormattedValue(float value);
}
