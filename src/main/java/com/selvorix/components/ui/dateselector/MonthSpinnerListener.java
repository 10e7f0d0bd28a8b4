/*
 * Turns a tap on the month spinner into a custom-month choice: it clears the preset group and
 * checks the custom button, whose listener sends the range.
 */
package com.selvorix.components.ui.dateselector;

import android.widget.Spinner;

public class MonthSpinnerListener extends Card_Selector_Month.SpinnerListener {
    public final Card_Selector_Month owner;

    public MonthSpinnerListener(final Card_Selector_Month month, Spinner spinner) {
        month.super(spinner);
        owner = month;
    }

    @Override
    public void onSpinnerReset() {
    }

    @Override
    public void onSpinnerTouched() {
        owner.optionsGroup.clearCheck();
        owner.customMonthButton.setChecked(true);
    }
}
