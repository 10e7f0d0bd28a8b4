/*
 * A form control that holds one calendar day in separate day, month and year fields, shows it as
 * button text and edits it with a themed DatePickerDialog. SetValue fills the fields from a
 * Calendar, or from today when given null, and GetValue builds a new Calendar from them. The
 * picker's listener writes the chosen date back to the fields and refreshes the text.
 * updateButtonText writes to dateButton, so CreateVisualComponent must run before SetValue.
 */
package com.selvorix.base.components;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;

import java.util.Calendar;
import java.util.Date;

public class fpEditDay extends fpEditBaseControl {

    public Button dateButton;
    public DatePickerDialog datePickerDialog;
    /**
     * month is zero-based like Calendar.MONTH and DatePicker, so 0 is January.
     */
    public int day, month, year;
    public fpEditDay(Context context) {
        super(context);
    }

    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();
        dateButton = new Button(context);
        dateButton.setTypeface(psCommon.INSTANCE.getTf_Normal());
        dateButton.setLines(1);
        dateButton.setSingleLine(true);
        dateButton.setGravity(Gravity.CENTER_VERTICAL);
        dateButton.setTextColor(Color.BLACK);
        dateButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        contentView.addView(dateButton);
    }


    @Override
    public void SetValue(Object value) {
        // A non-null value must be a Calendar; any other type throws ClassCastException on the
        // cast.
        Calendar calendar;
        if (value!=null)
            calendar = (Calendar)value;
        else
            calendar = Calendar.getInstance();
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        this.month = calendar.get(Calendar.MONTH);
        this.year = calendar.get(Calendar.YEAR);
        updateButtonText();
    }

    @Override
    public Object GetValue() {
        // Calendar.set replaces only the date fields, so the returned Calendar carries the current
        // time of day. Each call returns a new instance.
        Calendar calendar = Calendar.getInstance();
        calendar.set(this.year, this.month, this.day);
        return calendar;
    }

    public final void showDatePicker() {
        // Red is the default theme, and a dominant color other than green, blue or orange also
        // gets it.
        int tema = com.selvorix.components.ui.R.style.datepickerRed;
        switch (psCommon.currentPragma.colorDominant) {
            case green: tema = com.selvorix.components.ui.R.style.datepickerGreen; break;
            case blue: tema = com.selvorix.components.ui.R.style.datepickerBlue; break;
            case orange: tema = com.selvorix.components.ui.R.style.datepickerOrange; break;
        }
        // The picker opens on the stored date and reports back through dateSetListener.
        datePickerDialog = new DatePickerDialog(context, tema, dateSetListener, this.year, this.month, this.day);
        datePickerDialog.show();
    }

    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            fpEditDay.this.year = year;
            fpEditDay.this.month = month;
            fpEditDay.this.day = day;
            updateButtonText();
        }
    };

    public final void updateButtonText() {
        // Create a Calendar instance with the selected date
        Calendar calendar = Calendar.getInstance();
        // A lenient Calendar rolls an out-of-range day over; for example, day 31 in a 30-day month
        // becomes the 1st of the next month.
        calendar.set(year, month, day);

        // Get the Date object from the Calendar
        Date selectedDate = calendar.getTime();

        // Set the button text with the selected date
        dateButton.setText(pBasics.getStringFromDate(selectedDate));
    }
}
