// Stand-in for MPAndroidChart (com.github.mikephil, not served here): only the members the POS calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** Vertical bars, one per entry, in the colour of the entry. */
public class BarChart extends BarLineChartBase<BarData> {
    /**
     * Only stored here; drawData never reads it, whereas the library uses it to make whole bars
     * fit the x range.
     */
    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public void setFitBars(boolean enabled) {
        this.fitBars = enabled;
    }

    public boolean isFitBars() {
        return fitBars;
    }

    @Override
    protected void drawData(Canvas canvas) {
        // Only the first data set is drawn, one slot per list index rather than per entry x, with
        // no axes or value labels, unlike the library, which draws every set against its axes.
        BarDataSet set = mData.getDataSets().get(0);
        int n = set.getEntryCount();
        float slot = (float) getWidth() / n;
        float min = mData.getYMin();
        float max = mData.getYMax();
        for (int i = 0; i < n; i++) {
            BarEntry e = set.getEntryForIndex(i);
            float h = scaleY(e.getY(), min, max, getHeight());
            paint.setColor(set.getColor(i));
            canvas.drawRect(i * slot + slot * 0.1f, getHeight() - h, (i + 1) * slot - slot * 0.1f, getHeight(), paint);
        }
    }
}
