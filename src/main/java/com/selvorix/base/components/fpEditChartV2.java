/*
 * Builds an MPAndroidChart line, bar, horizontal bar or pie chart from the rows of the control's
 * data cursor and shows it inside the control's content view. DoNow drives each rebuild: it reads
 * field names, titles and chart type from the editor, then picks a Generate method. Each Generate
 * method calls a create method that walks the cursor into entries, then a style method that
 * configures and animates the chart. The create methods replace the shared categoryLabels list,
 * which the x-axis formatters later read by index when the chart is drawn. Cursor refresh events
 * trigger DoNow only while the chart is not frozen.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.graphics.Color;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.themes.api.cInterface;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

public class fpEditChartV2 extends fpEditBaseControl {
    /**
     * Each of these fields holds the chart of that kind built most recently; every Generate call
     * replaces it with a new instance.
     */
    protected BarChart BCH;
    protected HorizontalBarChart HBCH;
    protected LineChart LCH;
    protected PieChart PCH;
    /**
     * Replaced with a new list on every data build, with one label per row in entry order, so
     * index i is the label for x value i. The axis formatters read this field when the chart is
     * drawn, not when it is built, so it must stay in step with the data last set on the chart.
     */
    public ArrayList<String> categoryLabels = new ArrayList<String>();
    /**
     * Filled only by the two-series line build, and only for rows read while value2Field is set.
     */
    public ArrayList<String> series2Labels = new ArrayList<String>();
    /**
     * The title and field names below are overwritten by DoNow whenever an editor is present;
     * without one, the values already assigned are used.
     */
    public String seriesTitle;
    public String categoryField;
    public String valueField;
    public String series2Title;
    public String category2Field;
    public String value2Field;
    /**
     * Passed to the chart animate calls, which take milliseconds.
     */
    public int animationDuration = 1500 ;
    /**
     * While true, cursor refresh events are ignored and the chart keeps its last rendering; starts
     * true until CreateVisualComponent reads the editor's setting.
     */
    public boolean chartFreezed = true;

    public fpEditChartV2(Context context) {
        super(context);
        // Transparent so that only the framed inner layout added in DoNow shows a background.
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();
        // The editor's setting replaces the default, so a chart can be built live from the first
        // refresh without a call to Unfreeze.
        if (getEditor() != null)
            chartFreezed = getEditor().getChartInitiallyFreezed();
    }


    @Override
    public void CursorRefreshedEvent(pCursor cursor) {
        // A refresh while frozen is dropped, not queued; after Unfreeze the chart stays stale
        // until the next refresh or a direct DoNow call.
        if (!chartFreezed) {
            DoNow();
        }
    }

    /**
     * Row position changes do not affect the chart, because each build reads all rows.
     */
    @Override
    public void CursorChangedEvent(pCursor cursor) {

    }

    @Override
    public Object GetValue() {
        // The chart is display only and has no value to read or write.
        return null;
    }

    @Override
    public void SetValue(Object value) {

    }

    /**
     * Rebuilds the whole chart from the current cursor. It re-reads the field names and titles
     * from the editor, drops the old views and adds a fresh chart. Without an editor, the field
     * names and titles already set are kept.
     */
    public void DoNow () {

        // The field names are read again on every rebuild, so changes made to the editor take
        // effect at the next DoNow.
        if (getEditor() != null) {
            seriesTitle = this.getEditor().getChartSeriesTitle();
            categoryField = this.getEditor().getChartCategoryField();
            valueField = this.getEditor().getChartValueField();
            series2Title = this.getEditor().getChartSeries2Title();
            category2Field = this.getEditor().getChartCategory2Field();
            value2Field = this.getEditor().getChartValue2Field();
        }

        // Clearing first keeps repeated rebuilds from stacking charts in the content view.
        this.contentView.removeAllViews();
        LinearLayout tempLayout = new LinearLayout(context);
        LinearLayout.MarginLayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The top margin of 15 is in pixels, since LayoutParams margins are not scaled for
        // density.
        lp.setMargins(0, 15, 0, 0);
        tempLayout.setLayoutParams(lp);
        tempLayout.setBackgroundResource(R.drawable.chartview_closedborder);
        contentView.addView(tempLayout);

        // A chart type not listed in the switch adds no chart, leaving only the empty framed
        // layout.
        if (getEditor() != null) {
            switch (getEditor().getChartType()) {
                case LineOneAxis:
                    tempLayout.addView(GenerateChartLineOneAxis());
                    break;
                case LineTwoAxis:
                    tempLayout.addView(GenerateChartLineTwoAxis());
                    break;
                case Bar:
                    tempLayout.addView(GenerateChartBarOneAxis());
                    break;
                case BarInverted:
                    tempLayout.addView(GenerateChartBarInvertedOneAxis());
                    break;
                case Pie:
                    tempLayout.addView(GenerateChartPieOneAxis());
                    break;
            }
        } else {
            if (pBasics.isNotNullAndEmpty(value2Field))
                tempLayout.addView(GenerateChartLineOneAxis());
            else
                tempLayout.addView(GenerateChartLineTwoAxis());
        }
    }

    /**
     * Only sets the flag; the chart already shown is left as it is.
     */
    public void Freeze () {
        chartFreezed = true;
    }

    /**
     * Only clears the flag and does not redraw; the next cursor refresh, or a direct DoNow call,
     * rebuilds the chart.
     */
    public void Unfreeze() {
        chartFreezed = false;
    }

    /**
     * Creates a new line chart that fills its parent, loads one series from the cursor, applies
     * the shared value typeface and styles it. The returned view is also kept in LCH.
     */
    public LineChart GenerateChartLineOneAxis() {
        LCH = new LineChart(context);
        LCH.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        LineData data = createLineData();

        data.setValueTypeface(psCommon.INSTANCE.getTf_Normal());

        styleLineChart(LCH, data, 0);

        return LCH;
    }

    /**
     * Same steps as the one-axis line, but with two series read in one pass over the cursor. Both
     * series use the left axis.
     */
    public LineChart GenerateChartLineTwoAxis() {
        LCH = new LineChart(context);
        LCH.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        LineData data = createTwoSeriesLineData();

        data.setValueTypeface(psCommon.INSTANCE.getTf_Normal());

        styleTwoAxisLineChart(LCH, data, 0);

        return LCH;
    }



    /**
     * Builds a vertical bar chart with one bar per cursor row. Each bar is colored by its value,
     * not per series.
     */
    public BarChart GenerateChartBarOneAxis() {
        BCH = new BarChart(context);
        BCH.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        BarData data = createBarData();
        data.setValueTypeface(psCommon.INSTANCE.getTf_Normal());

        styleBarChart(BCH, data, 0);

        return BCH;
    }

    /**
     * Reads rows from first to last, so bar x values are 0, 1, 2 in row order. It tracks the
     * lowest and highest values to spread a color gradient across the bars. On return the cursor
     * is positioned after the last row.
     */
    public final BarData createBarData() {
        this.getDataCursor().moveToFirst();

        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<Integer> colorss = new ArrayList<>();
        categoryLabels = new ArrayList<String>();

        // Both bounds start at zero, so the range always includes zero. For example, values 40 and
        // 90 give a range of 0 to 90, and values -20 and 30 give -20 to 30.
        Double minValue = 0d;
        Double maxValue = 0d;

        int idx = 0;
        // The loop ends when the cursor moves past the last row; with no rows, entries stays empty
        // and the style method skips setting the data.
        while (!this.getDataCursor().getCursor().isAfterLast())  {

            java.text.DecimalFormat d = new java.text.DecimalFormat("###,###,##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
            String formattedString = d.format(this.getDataCursor().getDouble(valueField));

            Double value = this.getDataCursor().getDouble(valueField);
            String category = this.getDataCursor().getString(categoryField);

            if (value < minValue)
                minValue=value;

            if (value > maxValue)
                maxValue=value;

            if (pBasics.isNotNullAndEmpty(value2Field)) {
                java.text.DecimalFormat d2 = new java.text.DecimalFormat("###,###,##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
                String formattedString2 = d2.format(this.getDataCursor().getDouble(value2Field));

                Double value2 = this.getDataCursor().getDouble(value2Field);
                String category2 = this.getDataCursor().getString(categoryField);

            }

            // The x value is the row index, which the axis formatter maps back to categoryLabels
            // at the same index.
            entries.add(new BarEntry(idx, value.floatValue()));
            categoryLabels.add(category);

            idx++;
            this.getDataCursor().moveToNext();
        }

        int chartFillColor1 = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartprimarycolor", "");
        int chartFillColor2 = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartmincolor", "");
        int chartFillColor = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartfillcolor", "");
        int chartHightlightColor = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "charthightlightcolor", "");

        BarDataSet d = new BarDataSet(entries, seriesTitle);
        for (BarEntry  bE : entries) {
            // Each bar blends from chartmincolor at minValue to chartprimarycolor at maxValue.
            // With a range of 0 to 200, a bar of 50 sits a quarter of the way along, and each RGB
            // channel moves a quarter of the distance.
            colorss.add(interpolateColor(chartFillColor2, chartFillColor1, minValue, maxValue, (double) bE.getY()));
        }
        d.setColors(colorss);
        d.setAxisDependency(YAxis.AxisDependency.LEFT);
        d.setHighLightColor(chartHightlightColor);
        d.setDrawValues(true);
        return new BarData(d);
    }

    /**
     * Builds a horizontal bar chart whose bars come from the rows in reverse order, while using
     * the same value-based coloring as the vertical chart.
     */
    public HorizontalBarChart GenerateChartBarInvertedOneAxis() {
        HBCH = new HorizontalBarChart(context);
        HBCH.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        BarData data = createReversedBarData();
        data.setValueTypeface(psCommon.INSTANCE.getTf_Normal());

        styleHorizontalBarChart(HBCH, data, 0);

        return HBCH;
    }

    // Reads the cursor from last row to first.
    public final BarData createReversedBarData() {
        // Starts at the last row, so the last row gets x value 0 and the first row gets the
        // highest index. With three rows A, B, C, the entries are C at 0, B at 1 and A at 2, and
        // categoryLabels is C, B, A to match.
        this.getDataCursor().moveToLast();

        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<Integer> colorss = new ArrayList<>();
        categoryLabels = new ArrayList<String>();

        Double minValue = 0d;
        Double maxValue = 0d;

        int idx = 0;
        // The loop stops once moveToPrevious passes the first row; on return the cursor is
        // positioned before the first row.
        while (!this.getDataCursor().getCursor().isBeforeFirst())  {

            java.text.DecimalFormat d = new java.text.DecimalFormat("###,###,##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
            String formattedString = d.format(this.getDataCursor().getDouble(valueField));

            Double value = this.getDataCursor().getDouble(valueField);
            String category = this.getDataCursor().getString(categoryField);

            if (value < minValue)
                minValue=value;

            if (value > maxValue)
                maxValue=value;

            if (pBasics.isNotNullAndEmpty(value2Field)) {
                java.text.DecimalFormat d2 = new java.text.DecimalFormat("###,###,##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
                String formattedString2 = d2.format(this.getDataCursor().getDouble(value2Field));

                Double value2 = this.getDataCursor().getDouble(value2Field);
                String category2 = this.getDataCursor().getString(categoryField);
            }

            entries.add(new BarEntry(idx, value.floatValue()));
            categoryLabels.add(category);
            idx++;
            this.getDataCursor().moveToPrevious();
        }

        int chartFillColor1 = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartprimarycolor", "");
        int chartFillColor2 = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartmincolor", "");
        int chartFillColor = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartfillcolor", "");
        int chartHightlightColor = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "charthightlightcolor", "");

        // The data set label is empty here; styleHorizontalBarChart disables the legend anyway.
        BarDataSet d = new BarDataSet(entries, "");
        for (BarEntry  bE : entries) {
            colorss.add(interpolateColor(chartFillColor2, chartFillColor1, minValue, maxValue, (double) bE.getY()));
        }
        d.setColors(colorss);
        d.setAxisDependency(YAxis.AxisDependency.LEFT);
        d.setHighLightColor(chartHightlightColor);
        d.setDrawValues(true);
        return new BarData(d);
    }

    /**
     * Reads one series from first to last row into line entries with x values equal to the row
     * index, refilling categoryLabels along the way. The line, its circles and its fill use theme
     * colors. White circle holes set the points apart from the line.
     */
    public final LineData createLineData() {
        this.getDataCursor().moveToFirst();

        ArrayList<Entry> entries = new ArrayList<>();
        categoryLabels = new ArrayList<String>();

        int idx = 0;
        while (!this.getDataCursor().getCursor().isAfterLast())  {

            java.text.DecimalFormat d = new java.text.DecimalFormat("###,###,##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
            String formattedString = d.format(this.getDataCursor().getDouble(valueField));

            Double value = this.getDataCursor().getDouble(valueField);
            String category = this.getDataCursor().getString(categoryField);

            if (pBasics.isNotNullAndEmpty(value2Field)) {
                java.text.DecimalFormat d2 = new java.text.DecimalFormat("###,###,##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
                String formattedString2 = d2.format(this.getDataCursor().getDouble(value2Field));

                Double value2 = this.getDataCursor().getDouble(value2Field);
                String category2 = this.getDataCursor().getString(categoryField);
            }

            entries.add(new Entry(idx, value.floatValue()));
            categoryLabels.add(category);
            idx++;
            this.getDataCursor().moveToNext();
        }

        LineDataSet d = new LineDataSet(entries, seriesTitle);
        d.setAxisDependency(YAxis.AxisDependency.LEFT);

        int chartFillColor = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartprimarycolor", "");
        int chartFillColorCircleFill = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartfillcolor", "");
        int chartHightlightColor = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "charthightlightcolor", "");

        // A circle radius of 7 with a hole radius of 5 leaves a colored ring 2 units wide around
        // each point.
        d.setLineWidth(2.25f);
        d.setCircleRadius(7f);
        d.setCircleHoleRadius(5f);
        d.setColor(chartFillColor);
        d.setCircleColor(chartFillColor);
        d.setCircleColorHole(Color.WHITE);
        d.setHighLightColor(chartHightlightColor);
        d.setDrawValues(true);
        d.setDrawCircles(true);
        d.setDrawCircleHole(true);
        d.setDrawFilled(true);
        d.setFillColor(chartFillColorCircleFill);
        return new LineData(d);
    }

    /**
     * Reads two series in one pass over the cursor. Both share the same x index per row, so the
     * points of the same row line up vertically.
     */
    public final LineData createTwoSeriesLineData() {
        this.getDataCursor().moveToFirst();

        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<Entry> entries2 = new ArrayList<>();
        categoryLabels = new ArrayList<String>();
        series2Labels = new ArrayList<String>();

        int idx = 0;
        while (!this.getDataCursor().getCursor().isAfterLast())  {

            java.text.DecimalFormat d = new java.text.DecimalFormat("###,###,##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
            String formattedString = d.format(this.getDataCursor().getDouble(valueField));

            Double value = this.getDataCursor().getDouble(valueField);
            String category = this.getDataCursor().getString(categoryField);

            // The second series receives points only while value2Field is set; otherwise entries2
            // stays empty and the second data set has no points.
            if (pBasics.isNotNullAndEmpty(value2Field)) {
                java.text.DecimalFormat d2 = new java.text.DecimalFormat("###,###,##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
                String formattedString2 = d2.format(this.getDataCursor().getDouble(value2Field));

                Double value2 = this.getDataCursor().getDouble(value2Field);
                String category2 = this.getDataCursor().getString(categoryField);

                // The same idx as the first series, so row n gives a point at x equal to n in both
                // lines.
                entries2.add(new Entry(idx, value2.floatValue()));
                series2Labels.add(category);
            }

            entries.add(new Entry(idx, value.floatValue()));
            categoryLabels.add(category);
            idx++;
            this.getDataCursor().moveToNext();
        }

        int chartFillColor = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartprimarycolor", "");
        int chartFillColorCircleFill = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartfillcolor", "");
        int chartHightlightColor = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "charthightlightcolor", "");
        int chartFillColor2 = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartsecondarycolor", "");
        int chartFillColorCircleFill2 = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartsecondaryfillcolor", "");
        // The second series uses a fixed ARGB highlight color instead of a theme color.
        int chartHightlightColor2 = 0xFFEF9A9A;


        LineDataSet d = new LineDataSet(entries, seriesTitle);
        d.setAxisDependency(YAxis.AxisDependency.LEFT);

        d.setLineWidth(2.25f);
        d.setCircleRadius(7f);
        d.setCircleHoleRadius(5f);
        d.setColor(chartFillColor);
        d.setCircleColor(chartFillColor);
        d.setCircleColorHole(Color.WHITE);
        d.setHighLightColor(chartHightlightColor);
        d.setDrawValues(true);
        d.setDrawCircles(true);
        d.setDrawCircleHole(true);
        d.setDrawFilled(true);
        d.setFillColor(chartFillColorCircleFill);

        // Styled like the first series except for its colors, so the two lines differ only by
        // color.
        LineDataSet d2 = new LineDataSet(entries2, series2Title);
        d2.setAxisDependency(YAxis.AxisDependency.LEFT);

        d2.setLineWidth(2.25f);
        d2.setCircleRadius(7f);
        d2.setCircleHoleRadius(5f);
        d2.setColor(chartFillColor2);
        d2.setCircleColor(chartFillColor2);
        d2.setCircleColorHole(Color.WHITE);
        d2.setHighLightColor(chartHightlightColor2);
        d2.setDrawValues(true);
        d2.setDrawCircles(true);
        d2.setDrawCircleHole(true);
        d2.setDrawFilled(true);
        d2.setFillColor(chartFillColorCircleFill2);

        // The order of the data sets matters: styleTwoAxisLineChart checks only the first one for
        // entries.
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(d);
        dataSets.add(d2);

        return new LineData(dataSets);
    }

    /**
     * Builds a pie chart with one slice per cursor row, labeled by category.
     */
    public PieChart GenerateChartPieOneAxis() {
        PCH = new PieChart(context);
        PCH.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        PieData data = createPieData();

        data.setValueTypeface(psCommon.INSTANCE.getTf_Normal());

        stylePieChart(PCH, data, 0);

        return PCH;
    }

    /**
     * Reads rows first to last into pie slices, where each slice value is the row's value field
     * and its label is the category. The values are later shown as percentages of the total.
     */
    public final PieData createPieData() {
        this.getDataCursor().moveToFirst();

        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        categoryLabels = new ArrayList<String>();

        int idx = 0;
        while (!this.getDataCursor().getCursor().isAfterLast())  {

            java.text.DecimalFormat d = new java.text.DecimalFormat("###,###,##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
            String formattedString = d.format(this.getDataCursor().getDouble(valueField));

            Double value = this.getDataCursor().getDouble(valueField);
            String category = this.getDataCursor().getString(categoryField);

            if (pBasics.isNotNullAndEmpty(value2Field)) {
                java.text.DecimalFormat d2 = new java.text.DecimalFormat("###,###,##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
                String formattedString2 = d2.format(this.getDataCursor().getDouble(value2Field));

                Double value2 = this.getDataCursor().getDouble(value2Field);
                String category2 = this.getDataCursor().getString(categoryField);

            }

            entries.add(new PieEntry(value.floatValue(), category));
            categoryLabels.add(category);
            idx++;
            this.getDataCursor().moveToNext();
        }

        int chartFillColor0 = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartpiecolor0", "");
        int chartFillColor1 = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartpiecolor1", "");
        int chartFillColor2 = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartpiecolor2", "");
        int chartFillColor3 = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartpiecolor3", "");
        int chartFillColor4 = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartpiecolor4", "");
        int chartFillColor5 = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartpiecolor5", "");
        int chartFillColor6 = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartpiecolor6", "");
        int chartFillColor7 = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartpiecolor7", "");
        int chartFillColor8 = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartpiecolor8", "");
        int chartFillColor9 = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "chartpiecolor9", "");

        // Ten theme colors are assigned to the slices in order; with more than ten slices,
        // MPAndroidChart repeats the color list from the start.
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(chartFillColor0, chartFillColor1, chartFillColor2, chartFillColor3, chartFillColor4, chartFillColor5, chartFillColor6, chartFillColor7, chartFillColor8, chartFillColor9);
        dataSet.setSliceSpace(3);
        dataSet.setSelectionShift(5);
        dataSet.setDrawValues(true);

        PieData pieData = new PieData(dataSet);
        // Together with setUsePercentValues in stylePieChart, slice texts show each value's share
        // of the total, followed by a percent sign.
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(14f);
        pieData.setValueTextColor(Color.WHITE);
        return pieData;
    }

    /**
     * Applies the shared look for vertical bar charts: no description, a translated no-data
     * message, touch with drag and scale but no pinch zoom, and the given background. It sets the
     * data only if there are entries, then configures the axes and animates the bars growing
     * upward.
     */
    public final void styleBarChart(BarChart chart, BarData data, int backGroundColor) {
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.setNoDataText(psCommon.INSTANCE.getMasterLanguageString("NO_INFORMATION_TO_DISPLAY"));

        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(true);

        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);

        chart.setBackgroundColor(backGroundColor);

        // Only the first data set is checked. When it is empty the data is never set, so the chart
        // shows the no-data text instead.
        if (data.getDataSets().get(0).getEntryCount() > 0) {
            chart.setData(data);
            chart.invalidate();
        }

        chart.setFitBars(true);

        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
        l.setEnabled(false);

        XAxis xaxis = chart.getXAxis();
        xaxis.setEnabled(true);
        // The formatter truncates the axis value to an index into categoryLabels; granularity 1
        // keeps the labels on whole-number positions.
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return categoryLabels.get((int) value);
            }
        };
        xaxis.setGranularity(1f);
        xaxis.setValueFormatter(formatter);
        xaxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xaxis.setDrawGridLines(false);

        xaxis.setEnabled(true);
        YAxis rightAxis = chart.getAxisRight();
        // The right axis stays but draws no labels, so the values are labeled once on the left.
        rightAxis.setDrawLabels(false);

        chart.animateY(animationDuration);
    }

    /**
     * Same setup as styleBarChart for a horizontal bar chart. The formatter here returns an empty
     * label for a missing list or an index past the end.
     */
    public final void styleHorizontalBarChart(HorizontalBarChart chart, BarData data, int backGroundColor) {
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.setNoDataText(psCommon.INSTANCE.getMasterLanguageString("NO_INFORMATION_TO_DISPLAY"));

        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(true);

        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);

        chart.setBackgroundColor(backGroundColor);

        if (data.getDataSets().get(0).getEntryCount() > 0) {
            chart.setData(data);
            chart.invalidate();
        }

        chart.setFitBars(true);

        Legend l = chart.getLegend();
        l.setEnabled(false);
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);

        XAxis xaxis = chart.getXAxis();
        xaxis.setEnabled(false);
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                // Guards against the list being absent at draw time, and against the axis asking
                // for positions beyond the last bar.
                if (categoryLabels == null)
                    return "";

                if (categoryLabels.size() <= value)
                    return "";

                return categoryLabels.get((int) value);
            }
        };

        xaxis.setGranularity(1f);
        xaxis.setGranularityEnabled(true);
        xaxis.setValueFormatter(formatter);
        xaxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xaxis.setDrawGridLines(false);

        xaxis.setEnabled(true);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawLabels(false);

        // animateY runs along the chart's vertical axis over animationDuration milliseconds.
        chart.animateY(animationDuration);    }


    /**
     * Shared look for the one-series line chart. It matches the bar styling, but the legend stays
     * visible above the chart and the line animates from left to right.
     */
    public final void styleLineChart(LineChart chart, LineData data, int backGroundColor) {
        Description description = new Description();
        description.setText("");

        chart.setDescription(description);
        chart.setNoDataText(psCommon.INSTANCE.getMasterLanguageString("NO_INFORMATION_TO_DISPLAY"));

        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(true);

        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);

        chart.setBackgroundColor(backGroundColor);

        if (data.getDataSets().get(0).getEntryCount() > 0) {
            chart.setData(data);
            chart.invalidate();
        }

        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
        l.setEnabled(true);

        XAxis xaxis = chart.getXAxis();
        xaxis.setEnabled(true);
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The axis range can extend past the data on either side. Indexes below zero or at
                // or beyond the label count get an empty label rather than a lookup.
                if (value < 0 || categoryLabels.size() <= value)
                    return "";
                return categoryLabels.get((int) value);
            }
        };
        xaxis.setGranularity(1f);
        xaxis.setValueFormatter(formatter);
        xaxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xaxis.setDrawGridLines(false);

        xaxis.setEnabled(true);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawLabels(false);

        // animateX reveals the line gradually along the x axis.
        chart.animateX(animationDuration);
    }

    /**
     * Same styling as styleLineChart, used for the two-series line. The legend, with both series
     * titles, is what tells the lines apart.
     */
    public final void styleTwoAxisLineChart(LineChart chart, LineData data, int backGroundColor) {
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.setNoDataText(psCommon.INSTANCE.getMasterLanguageString("NO_INFORMATION_TO_DISPLAY"));

        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(true);

        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);

        chart.setBackgroundColor(backGroundColor);

        // Only the first series is checked. If it has no points, the chart shows the no-data text
        // even when the second series has points.
        if (data.getDataSets().get(0).getEntryCount() > 0) {
            chart.setData(data);
            chart.invalidate();
        }

        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
        l.setEnabled(true);

        XAxis xaxis = chart.getXAxis();
        xaxis.setEnabled(true);
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value < 0 || categoryLabels.size() <= value)
                    return "";
                return categoryLabels.get((int) value);
            }
        };
        xaxis.setGranularity(1f);
        xaxis.setValueFormatter(formatter);
        xaxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xaxis.setDrawGridLines(false);

        xaxis.setEnabled(true);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawLabels(false);

        chart.animateX(animationDuration);
    }

    /**
     * Configures the pie: touch and rotation enabled, percentage values, and a small center hole
     * with a slightly larger translucent ring. The legend sits below the chart at the right.
     */
    public final void stylePieChart(PieChart chart, PieData data, int backGroundColor) {
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.setNoDataText(psCommon.INSTANCE.getMasterLanguageString("NO_INFORMATION_TO_DISPLAY"));

        chart.setTouchEnabled(true);
        chart.setBackgroundColor(backGroundColor);
        // Makes the pie compute each slice as a share of the total, which the PercentFormatter set
        // in createPieData then displays.
        chart.setUsePercentValues(true);

        chart.setDrawHoleEnabled(true);
        chart.setHoleRadius(20f);
        chart.setTransparentCircleRadius(25f);
        chart.setRotationAngle(0);
        chart.setRotationEnabled(true);

        // A pie with no rows keeps no data and shows the no-data text.
        if (data.getDataSets().get(0).getEntryCount() > 0) {
            chart.setData(data);
            chart.invalidate();
        }

        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        l.setEnabled(true);
        chart.animateX(animationDuration);
    }

    // Blends linearly from color1Int at val1 to color2Int at val2.
    public final int interpolateColor(int color1Int, int color2Int, Double val1, Double val2, Double value) {
        // Returns the end colors directly when the value sits exactly at either end of the range.
        if (value == val1)
            return color1Int;

        if (value == val2)
            return color2Int;

        // i2 is how far value lies from val1 toward val2, as a percentage. With val1 0, val2 200
        // and value 50, i1 is 0.5 and i2 is 25.
        double i1 = 100d / (val2-val1);
        double i2 = i1 * (value-val1);

        int r1 = Color.red(color1Int);
        int g1 = Color.green(color1Int);
        int b1 = Color.blue(color1Int);

        int r2 = Color.red(color2Int);
        int g2 = Color.green(color2Int);
        int b2 = Color.blue(color2Int);

        // Each channel moves i2 percent of the way from color1Int to color2Int. With a red of 0
        // and 200 and i2 of 25, (200 - 0) * 25 is 5000, and 5000 / 100 + 0 gives 50.
        int newr = (int) ((r2-r1)*i2);
        newr = (newr / 100) + r1;

        int newg = (int) ((g2-g1)*i2);
        newg = (newg / 100) + g1;

        int newb = (int) ((b2-b1)*i2);
        newb = (newb / 100) + b1;

        // The result is always fully opaque, whatever alpha the two input colors have.
        int alpha = 255;

        int color = Color.argb(alpha, newr, newg, newb);

        return color;
    }

}
