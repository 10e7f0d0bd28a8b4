/*
 * Drives a Spinner of years. Bind builds the years list, attaches it through an ArrayAdapter,
 * preselects the year equal to currentValue, and then reports each user pick to the callback as
 * the numeric year. Context, Spinner, default value and callback come from the constructor, and
 * setCurrentValue only affects the next Bind.
 */
package com.selvorix.components.ui.dateselector;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.selvorix.components.ui.R;

import java.util.ArrayList;

public class Card_Selector_Month_Years {
    public interface iSpinnerCallback {
        public abstract void onValueSelected (int value);
    }
    public class Year {
        public String name;
        public int number;

        public Year (int number, String name) {
            this.number = number;
            this.name = name;
        }

        /**
         * Equal only when both name and number match; getPosition in Bind finds the row through
         * this.
         */
        public boolean equals(Object o) {
            if (o instanceof Year) {
                Year aux = (Year)o;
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
    public ArrayList<Year> years = new ArrayList<Year>();
    public int currentValue;
    public Context context;

    public Card_Selector_Month_Years(Context ctx, Spinner spn, int defaultValue, iSpinnerCallback callback) {
        this.spinner = spn;
        this.context = ctx;
        this.currentValue = defaultValue;

        this.callback = callback;
    }

    public void Bind() {
        FillYearsSpinner();
        // The closed spinner uses the platform drop-down item layout, while open rows use
        // spinner_text_item.
        ArrayAdapter<Year> yearArrayAdapter = new ArrayAdapter<Year>(this.context, android.R.layout.simple_spinner_dropdown_item,this.years);
        yearArrayAdapter.setDropDownViewResource(R.layout.spinner_text_item);
        this.spinner.setAdapter(yearArrayAdapter);
        // A positive value outside the list, such as 2009 or 2051, finds no entry and selects row
        // 0 (2010); 2024 sits at index 14.
        if (currentValue > 0) {
            Year year = findYear(this.currentValue);
            if (year != null) this.spinner.setSelection(yearArrayAdapter.getPosition(year)); else this.spinner.setSelection(0);
        } else this.spinner.setSelection(0);
        this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Year iYear = (Year) adapterView.getSelectedItem();
                if (Card_Selector_Month_Years.this.callback != null) {
                    Card_Selector_Month_Years.this.callback.onValueSelected(iYear.getNumber());
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void FillYearsSpinner() {
        this.years.clear();
        // Clears first so repeated Bind calls don't duplicate rows, then adds 41 entries, 2010
        // through 2050 inclusive, each named by its decimal digits.
        for (int i=2010;i<=2050;i++) this.years.add(new Year(i,String.valueOf(i)));
    }

    /**
     * Linear scan returning the first year with that number, or null when none matches.
     */
    public final Year findYear(int initialValue) {

        for (Year item : this.years)
            if (item.getNumber() == initialValue)
                return item;

        return null;
    }
    public void setCurrentValue(int currValue) {
        this.currentValue = currValue;
    }

}
