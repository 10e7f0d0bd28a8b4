/*
 * Drives a Spinner of the twelve months. Bind fills the months list with numbers 1 to 12 and names
 * read from the core string resources, attaches the list through an ArrayAdapter, and preselects
 * the entry matching currentValue. It then reports each user pick to the callback as the month
 * number. The Context, Spinner, starting value and callback all come from the constructor, and the
 * list is rebuilt on every Bind.
 */
package com.selvorix.components.ui.dateselector;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.selvorix.components.ui.R;

import java.util.ArrayList;

public class Card_Selector_Month_Months {
    public interface iSpinnerCallback {
        public abstract void onValueSelected (int value);
    }
    /**
     * Pairs a month number with its display name; toString returns the name, so the name is the
     * text ArrayAdapter shows for each row.
     */
    public class Month {
        public String name;
        public int number;

        public Month (int number, String name) {
            this.number = number;
            this.name = name;
        }

        /**
         * Two entries are equal only when both name and number match; ArrayAdapter.getPosition
         * relies on this through the list's indexOf.
         */
        public boolean equals(Object o) {
            if (o instanceof Month) {
                Month aux = (Month)o;
                if ((aux.getName().equals(this.name)) && (aux.getNumber() == this.number)) {
                    return true;
                } else return false;
            } else return false;

        }

        public String getName() {
            return this.name;
        }

        public int getNumber() {
            return this.number;
        }

        public void setName(String name) {
            this.name = name;
        }
        public void setNumber(int number) {
            this.number = number;
        }
        public String toString()  {
            return this.name;
        }
    }

    public Spinner spinner;
    public iSpinnerCallback callback = null;
    public ArrayList<Month> months = new ArrayList<Month>();
    public int currentValue;
    public Context context;

    public Card_Selector_Month_Months(Context ctx, Spinner spn, int defaultValue, iSpinnerCallback callback) {
        this.spinner = spn;
        this.context = ctx;
        this.currentValue = defaultValue;

        this.callback = callback;
    }

    /**
     * The spinner has no adapter until this runs. The list is cleared and refilled first, so
     * calling Bind again does not duplicate rows.
     */
    public void Bind() {
        FillMonthsSpinner();
        ArrayAdapter<Month> monthArrayAdapter = new ArrayAdapter<Month>(this.context, android.R.layout.simple_spinner_item,this.months);
        monthArrayAdapter.setDropDownViewResource(R.layout.spinner_text_item);
        this.spinner.setAdapter(monthArrayAdapter);
        // Values of zero or below go straight to row 0. A positive value with no matching month,
        // such as 13, also lands on row 0 (month 1), while 3 finds the third entry and selects
        // position 2.
        if (currentValue > 0) {
            Month mnt = findMonth(this.currentValue);
            if (mnt != null) this.spinner.setSelection(monthArrayAdapter.getPosition(mnt)); else this.spinner.setSelection(0);
        } else this.spinner.setSelection(0);
        this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected item is read from the adapter view, not from the position argument,
                // and is reported as its number, 1 to 12.
                Month iYear = (Month) adapterView.getSelectedItem();
                if (Card_Selector_Month_Months.this.callback != null) {
                    Card_Selector_Month_Months.this.callback.onValueSelected(iYear.getNumber());
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void FillMonthsSpinner() {
        this.months.clear();
        this.months.add(new Card_Selector_Month_Months.Month(1,context.getString(com.selvorix.components.core.R.string.ENERO)));
        this.months.add(new Card_Selector_Month_Months.Month(2,context.getString(com.selvorix.components.core.R.string.FEBRERO)));
        this.months.add(new Card_Selector_Month_Months.Month(3,context.getString(com.selvorix.components.core.R.string.MARZO)));
        this.months.add(new Card_Selector_Month_Months.Month(4,context.getString(com.selvorix.components.core.R.string.ABRIL)));
        this.months.add(new Card_Selector_Month_Months.Month(5,context.getString(com.selvorix.components.core.R.string.MAYO)));
        this.months.add(new Card_Selector_Month_Months.Month(6,context.getString(com.selvorix.components.core.R.string.JUNIO)));
        this.months.add(new Card_Selector_Month_Months.Month(7,context.getString(com.selvorix.components.core.R.string.JULIO)));
        this.months.add(new Card_Selector_Month_Months.Month(8,context.getString(com.selvorix.components.core.R.string.AGOSTO)));
        this.months.add(new Card_Selector_Month_Months.Month(9,context.getString(com.selvorix.components.core.R.string.SEPTIEMBRE)));
        this.months.add(new Card_Selector_Month_Months.Month(10,context.getString(com.selvorix.components.core.R.string.OCTUBRE)));
        this.months.add(new Card_Selector_Month_Months.Month(11,context.getString(com.selvorix.components.core.R.string.NOVIEMBRE)));
        this.months.add(new Card_Selector_Month_Months.Month(12,context.getString(com.selvorix.components.core.R.string.DICIEMBRE)));
    }

    /**
     * Linear scan that returns the first entry with that number, or null when none has it; Bind
     * falls back to row 0 on null.
     */
    public final Card_Selector_Month_Months.Month findMonth(int initialValue) {

        for (Card_Selector_Month_Months.Month item : this.months)
            if (item.getNumber() == initialValue)
                return item;

        return null;
    }
    /**
     * Only stores the value; it changes the preselected row on the next Bind.
     */
    public void setCurrentValue(int currValue) {
        this.currentValue = currValue;
    }
}
