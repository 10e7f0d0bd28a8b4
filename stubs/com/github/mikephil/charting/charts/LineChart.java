// Stand-in for MPAndroidChart (com.github.mikephil, not served here): only the members the POS calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** One polyline per data set. */
public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    @Override
    protected void drawData(Canvas canvas) {
        // Every data set gets one polyline in its first colour, its points evenly spaced by index;
        // circles, filled areas and value labels, which the library draws, are left out.
        float min = mData.getYMin();
        float max = mData.getYMax();
        paint.setStyle(Paint.Style.STROKE);
        for (ILineDataSet set : mData.getDataSets()) {
            int n = set.getEntryCount();
            float step = n > 1 ? (float) getWidth() / (n - 1) : 0f;
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(set.getLineWidth());
            for (int i = 1; i < n; i++) {
                Entry a = set.getEntryForIndex(i - 1);
                Entry b = set.getEntryForIndex(i);
                canvas.drawLine((i - 1) * step, getHeight() - scaleY(a.getY(), min, max, getHeight()),
                        i * step, getHeight() - scaleY(b.getY(), min, max, getHeight()), paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
    }
}
