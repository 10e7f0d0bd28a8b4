/*
 * Lets the user pick a time of day from a button and stores it as a four-digit 24-hour "HHmm"
 * string in timeValue. A tap, unless the control is read-only, parses the stored string, opens a
 * TimePickerDialog preset to that hour and minute, and passes the picked time back through
 * SetValue. SetValue notifies the change listener only when the string differs, and in every case
 * rewrites the button text as the parsed time in the locale's short format. CreateVisualComponent
 * chooses the background and initial caption from the editor's web class.
 */
package com.selvorix.base.components;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TimePicker;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class fpEditButtonTime extends fpEditBaseControl {
    public Button button;
    /**
     * Starts at midnight; values are hour then minute, zero-padded, such as "0930" for 9:30.
     */
    public String timeValue = "0000";

    public fpEditButtonTime(Context context) {
        super(context);
    }

    /**
     * This static helper and toDate let the anonymous click listener read and parse the outer
     * control's value.
     */
    public static String getStoredTime(fpEditButtonTime fpEditButtonTime) {
        return fpEditButtonTime.timeValue;
    }

    public static Date toDate(fpEditButtonTime fpEditButtonTime, String string) {
        return fpEditButtonTime.parseTime(string);
    }

    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();

        button = new Button(context);

        button.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // Both screen sizes get 15dip.
        if (!pBasics.isPlus8Inch())
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        else
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        contentView.addView(button);

        button.setOnClickListener(buttonClickListener);

        button.setTypeface(psCommon.INSTANCE.getTf_Bold());

        // Recognised web classes get a coloured background and an upper-case caption; any other
        // class gets green with the caption as written, and no editor gives the parameters
        // background with no text.
        if (this.getEditor() != null) {
            if (pBasics.isEquals(this.getEditor().getWebClass(),"INSERT")) {
                button.setBackgroundResource(R.drawable.btn_components_blue);
                button.setText(getCaption().toUpperCase());
                button.setTextColor(Color.WHITE);
            } else
            if (pBasics.isEquals(this.getEditor().getWebClass(),"MODIFY")) {
                button.setBackgroundResource(R.drawable.btn_components_green);
                button.setText(getCaption().toUpperCase());
                button.setTextColor(Color.WHITE);
            } else
            if (pBasics.isEquals(this.getEditor().getWebClass(),"SELECT")) {
                button.setBackgroundResource(R.drawable.btn_components_orange);
                button.setText(getCaption().toUpperCase());
                button.setTextColor(Color.WHITE);
            } else
            if (pBasics.isEquals(this.getEditor().getWebClass(),"CANCEL")) {
                button.setBackgroundResource(R.drawable.btn_components_red);
                button.setText(getCaption().toUpperCase());
                button.setTextColor(Color.WHITE);
            } else
            if (pBasics.isEquals(this.getEditor().getWebClass(),"DUMMY")) {
                button.setBackgroundResource(R.drawable.btn_components_dummy);
                button.setText(getCaption().toUpperCase());
                button.setTextColor(Color.TRANSPARENT);
            } else {
                button.setBackgroundResource(R.drawable.btn_components_green);
                button.setText(getCaption());
                button.setTextColor(Color.WHITE);
            }
        } else {
            button.setBackgroundResource(R.drawable.fpos_parameters_background_2padding);
        }
    }

    @Override
    public Object GetValue() {
        return timeValue;
    }

    /**
     * The argument is cast to String, so any other type throws ClassCastException.
     */
    @Override
    public void SetValue(Object objValue) {
        if (!pBasics.isEquals(timeValue,(String) objValue)) {
            timeValue = (String) objValue;
            if (onControlChangeValueListener!=null)
                onControlChangeValueListener.onChangeValue(this,objValue);
        };

        // The label is refreshed even when the value did not change, so repeating a SetValue with
        // the same string still redraws it; for example "1745" shows as 17:45 or 5:45 PM depending
        // on the locale.
        Date date =  parseTime(timeValue);
        if (date !=null) {
            if (button != null)button.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(date));
        };
    }

    /**
     * Parses "HHmm" into a Date on the formatter's base day; a string that fails to parse falls
     * back to "0000", midnight, and a time rejected by isNotNullAndEmpty yields the current date
     * and time.
     */
    public final Date parseTime(String time) {
        if (pBasics.isNotNullAndEmpty(time)){
            @SuppressLint("SimpleDateFormat") DateFormat sdf = new SimpleDateFormat("HHmm");
            Date d = new Date();
            try {
                d =  sdf.parse(time);
            } catch (ParseException e) {
                try {
                    d =  sdf.parse("0000");
                } catch (ParseException e2) {}
            };
            return d;
        }else
            return new Date();
    }


    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read-only controls ignore taps entirely, so neither the picker nor the click
            // listener fires.
            if (!getOnlyRead()) {
                Date d = fpEditButtonTime.toDate(fpEditButtonTime.this, getStoredTime(fpEditButtonTime.this));
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                // The final true makes the picker use 24-hour mode, matching the stored hour range
                // 0 to 23.
                TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The "00" pattern zero-pads each part, so hour 7 and minute 5 give
                        // "0705"; the POS format symbols decide which digit characters are used.
                        NumberFormat df = new DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
                        String result = df.format(hourOfDay) + df.format(minute);
                        SetValue(result);
                    }
                }, hour, minute, true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();

                // show() does not block, so the click listener is told about the tap as soon as
                // the picker opens, before any time has been chosen.
                if (onControlClickListener != null)
                    onControlClickListener.onClick(fpEditButtonTime.this, getEditor());
            }
        };
    };

    public Button getButtonComponent() {
        return button;
    }

    @Override
    public void setCaption(String caption){
        super.setCaption(caption);
        if (button!=null)
            button.setText(caption);
    }
}
