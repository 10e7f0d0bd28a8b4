// Stand-in for MPAndroidChart (com.github.mikephil, not served here): only the members the POS calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** Horizontal bars, entry x = 0 at the bottom. */
public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context) {
        super(context);
    }

    @Override
    protected void drawData(Canvas canvas) {
        // Only the first data set is drawn; each bar runs from the left edge with no axis or
        // labels, while the library draws bars from the zero line of an axis.
        BarDataSet set = mData.getDataSets().get(0);
        int n = set.getEntryCount();
        float slot = (float) getHeight() / n;
        float min = mData.getYMin();
        float max = mData.getYMax();
        for (int i = 0; i < n; i++) {
            BarEntry e = set.getEntryForIndex(i);
            float w = scaleY(e.getY(), min, max, getWidth());
            float bottom = getHeight() - i * slot;
            paint.setColor(set.getColor(i));
            canvas.drawRect(0, bottom - slot * 0.9f, w, bottom - slot * 0.1f, paint);
        }
    }
}
