/*
 * Builds a year card whose only control is a spinner driven by Card_Selector_Month_Years. Picking
 * a year stores the range from that year's 1 January to its 31 December and reports it through the
 * selected callback. The listener and SetSelectedDates share shownYear, so a value that only
 * echoes the last bind is ignored. Before CreateInsideLayout runs, yearPicker is null and
 * SetSelectedDates only stores the range.
 */
package com.selvorix.components.ui.dateselector;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.selvorix.components.ui.GenericCardHolderElement;

import java.util.Calendar;

/**
 * Card of the year page: a year picker; choosing a year selects the range from its 1 January to
 * its 31 December (dates as yyyyMMdd strings).
 */
public class Card_Selector_Year extends Card_Generic {

    public interface iSelectedCallback {
        void ElementSelected(String dateFrom, String dateTo);
    }

    /**
     * Null until SetSelectedCallback is called; while null, FireSelectedCallback does nothing.
     */
    public iSelectedCallback callback = null;
    /**
     * yyyyMMdd strings; selectedYear takes the year from the first four characters of dateFrom.
     */
    public String dateFrom, dateTo;
    public boolean indeterminate;
    public Spinner spinnerYear;
    public Card_Selector_Month_Years yearPicker;
    /** The year the picker was bound with: the spinner reports it once on layout, not a choice. */
    private int shownYear = 0;

    public Card_Selector_Year(Context context, ColorStateList colorStateList, GenericCardHolderElement holder) {
        super(context, colorStateList, holder);
        setPadding(0, 0, 0, 0);
    }

    @Override
    public void CreateInsideLayout() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        spinnerYear = new Spinner(getContext());
        layout.addView(spinnerYear, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(layout);
        // Taken before the picker is built, so the picker's first value and the listener's guard
        // agree; with no stored range this is the current year.
        shownYear = selectedYear();
        yearPicker = new Card_Selector_Month_Years(getContext(), spinnerYear, shownYear, value -> {
            // A value equal to shownYear is the bound year coming back, so nothing is stored and
            // nothing is fired.
            if (value == shownYear) return;
            shownYear = value;
            // For 2023 this stores 20230101 and 20231231; setCheckable is false so the picker is
            // not rebound from inside its own listener.
            SetSelectedDates(value + "0101", value + "1231", false, false);
            FireSelectedCallback(dateFrom, dateTo);
        });
        yearPicker.Bind();
    }

    /** The year of the stored range, or the current year. */
    private int selectedYear() {
        // A dateFrom of 20240315 gives 2024; a null, shorter or non-numeric prefix falls through
        // to the current year.
        if (dateFrom != null && dateFrom.length() >= 4) {
            try {
                return Integer.parseInt(dateFrom.substring(0, 4));
            } catch (NumberFormatException ignored) {
            }
        }
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public void FireSelectedCallback(String from, String to) {
        if (callback != null) callback.ElementSelected(from, to);
    }

    public void SetSelectedCallback(iSelectedCallback callback) {
        this.callback = callback;
    }

    /** Stores the range; with setCheckable the picker shows the range's year. */
    public void SetSelectedDates(String from, String to, boolean indeterminate, boolean setCheckable) {
        this.dateFrom = from;
        this.dateTo = to;
        this.indeterminate = indeterminate;
        // shownYear is updated before the rebind so the value the rebind reports is caught by the
        // listener's guard.
        if (setCheckable && yearPicker != null) {
            shownYear = selectedYear();
            yearPicker.setCurrentValue(shownYear);
            yearPicker.Bind();
        }
    }

    @Override
    public Object processParams(Object params) {
        return null;
    }

    @Override
    public void onDataChanged(Object payload) {
    }

    @Override
    public void onTaskResult(Object result) {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void bindValues() {
    }
}
