/*
 * Shows a card where the user picks a from date and a to date, or marks the range as indeterminate
 * with a switch. CreateInsideLayout inflates the card's layout and then CustomizeCaptions finds
 * the views, draws both captions and wires the click and switch listeners. The fromDate, toDate
 * and indeterminate fields are shared by the captions, the date pickers and the callback. Tapping
 * a date area opens a DatePickerDialog that starts at the stored date. The picked value goes
 * through SetSelectedDates and then to iSelectedCallback. CreateInsideLayout must run before
 * SetSelectedDates or either setter, because those use the views it finds.
 */
package com.selvorix.components.ui.dateselector;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.core.CommonVariables;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.components.core.FontManager;
import com.selvorix.components.ui.CustomTypefaceSpan;
import com.selvorix.components.ui.DateSelectionBox;
import com.selvorix.components.ui.GenericCardHolderElement;
import com.selvorix.components.ui.R;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * A date-range card whose current selection is the date strings in fromDate and toDate plus the
 * indeterminate flag.
 */
public class Card_Selector_Custom extends Card_Generic {

    /**
     * A date field string from CommonFunctions; the picker listeners build it as four-digit year,
     * two-digit month and two-digit day.
     */
    public String fromDate;
    public String toDate;
    public boolean indeterminate;

    /**
     * Stays null until SetSelectedCallback is called; FireSelectedCallback does nothing while it
     * is null.
     */
    public iSelectedCallback selectedCallback = null;
    public TextView fromDateView;
    public TextView toDateView;
    public SwitchCompat indeterminateSwitch;

    public DatePickerDialog datePickerDialog;

    public ColorStateList thumbTintList;
    public ColorStateList trackTintList;

    public DateSelectionBox.DateSelectionBoxColor boxColor;

    /**
     * Read only by CustomizeCaptions, so changes must go through setIndeterminateEnabled or
     * setCustomEnabled to take effect.
     */
    public boolean indeterminateEnabled = true;
    public boolean customEnabled = true;


    /**
     * Both dates start as the current date, passed through the same CommonFunctions field
     * converter that later parses them. Views are not created here, so captions are drawn only
     * once CreateInsideLayout runs.
     */
    public Card_Selector_Custom(Context ctx, DateSelectionBox.DateSelectionBoxColor boxColor,ColorStateList mColorStateList,GenericCardHolderElement parent) {
        super(ctx,mColorStateList,parent);
        this.fromDate = CommonFunctions.GetDateFieldFromDate(new Date());
        this.toDate = CommonFunctions.GetDateFieldFromDate(new Date());
        setPadding(0,0,0,0);
        this.boxColor = boxColor;
    }

    @Override
    public void CreateInsideLayout() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // The view is inflated without a parent, so layout params are set by hand before adding it
        // to this card.
        View myView = mInflater.inflate(R.layout.card_selector_custom, null,false);
        RelativeLayout.LayoutParams clientLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        myView.setLayoutParams(clientLayoutParams);

        this.addView(myView);

        // Must come after addView, because every findViewById in CustomizeCaptions searches this
        // card's children.
        CustomizeCaptions();
    }

    /**
     * Can run more than once, since both setters call it. Each call redraws the captions from the
     * stored dates and replaces the click and switch listeners, so only one of each stays
     * registered.
     */
    public void CustomizeCaptions() {
        fromDateView = findViewById(R.id.textViewFromDate);
        // Both captions show the dates held in the fields fromDate and toDate.
        setCaptionText(fromDateView, CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_FROM_DATE), CommonFunctions.GetCultureTextFromDate(CommonFunctions.GetDateFromField(this.fromDate)));
        // DebounceClickListener wraps the click so the picker is opened through onFromDateClick
        // with the stored date.
        findViewById(R.id.layoutFromDate).setOnClickListener(new DebounceClickListener(view -> onFromDateClick(view)));

        toDateView = findViewById(R.id.textViewToDate);
        setCaptionText(toDateView, CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_TO_DATE), CommonFunctions.GetCultureTextFromDate(CommonFunctions.GetDateFromField(this.toDate)));
        findViewById(R.id.layoutToDate).setOnClickListener(new DebounceClickListener(view -> onToDateClick(view)));

        if (this.mColorStateList!=null) {
            // Unchecked state gets a fixed color. Checked state takes mColorStateList's checked
            // color, with the same fixed color as fallback when that list has no entry for it.
            thumbTintList = new ColorStateList(new int[][] { new int[] { -android.R.attr.state_checked }, new int[] { android.R.attr.state_checked } },new int[] { 0xFFC0C0C0,  mColorStateList.getColorForState(new int[]{android.R.attr.state_checked},0xFFC0C0C0)});
            trackTintList = new ColorStateList(new int[][] { new int[] { -android.R.attr.state_checked }, new int[] { android.R.attr.state_checked } },new int[] { 0xFFE0E0E0,  0xFFE0E0E0});
        }

        indeterminateSwitch = findViewById(R.id.switchIndeterminate);
        if (this.mColorStateList!=null) {
            indeterminateSwitch.setThumbTintList(thumbTintList);
            indeterminateSwitch.setTrackTintList(trackTintList);
        }
        setSwitchLabels(indeterminateSwitch, CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_INDETERMINATE_ON), CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_INDETERMINATE_OFF));
        // On either branch the switch text is synced, the flag is stored, the captions are redrawn
        // and the callback fires with the current dates. The nested setChecked in SetSelectedDates
        // matches the state already set, so it does not call this listener again.
        indeterminateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Switch is ON
                    findViewById(R.id.layoutFromDate).setEnabled(false);
                    findViewById(R.id.layoutToDate).setEnabled(false);
                    fromDateView.setAlpha(0.5f);
                    toDateView.setAlpha(0.5f);
                    indeterminateSwitch.setText(indeterminateSwitch.getTextOn());
                    indeterminate = true;
                    SetSelectedDates(fromDate,toDate,true,false);
                    FireSelectedCallback(fromDate,toDate,indeterminate);
                } else {
                    // Switch is OFF
                    if (customEnabled) {
                        findViewById(R.id.layoutFromDate).setEnabled(true);
                        findViewById(R.id.layoutToDate).setEnabled(true);
                        fromDateView.setAlpha(1.0f);
                        toDateView.setAlpha(1.0f);
                    }
                    else {
                        findViewById(R.id.layoutFromDate).setEnabled(false);
                        findViewById(R.id.layoutToDate).setEnabled(false);
                        fromDateView.setAlpha(0.5f);
                        toDateView.setAlpha(0.5f);
                    }
                    indeterminateSwitch.setText(indeterminateSwitch.getTextOff());
                    indeterminate = false;
                    SetSelectedDates(fromDate,toDate,false,false);
                    FireSelectedCallback(fromDate,toDate,indeterminate);
                }
            }
        });

        // Sets the starting enabled state. The switch listener above only reapplies it when the
        // switch changes.
        if (!customEnabled) {
            findViewById(R.id.layoutFromDate).setEnabled(false);
            findViewById(R.id.layoutToDate).setEnabled(false);
            fromDateView.setAlpha(0.5f);
            toDateView.setAlpha(0.5f);
        }
        else {
            findViewById(R.id.layoutFromDate).setEnabled(true);
            findViewById(R.id.layoutToDate).setEnabled(true);
            fromDateView.setAlpha(1.0f);
            toDateView.setAlpha(1.0f);
        }

        if (!indeterminateEnabled) {
            indeterminateSwitch.setEnabled(false);
            indeterminateSwitch.setAlpha(0.5f);
        }
        else {
            indeterminateSwitch.setEnabled(true);
            indeterminateSwitch.setAlpha(1.0f);
        }
    }

    /**
     * Passes the given values through unchanged; callers pass the fields right after
     * SetSelectedDates has stored them.
     */
    public void FireSelectedCallback(String fromDate, String toDate, boolean indeterminate) {
        if (this.selectedCallback!=null) {
            this.selectedCallback.ElementSelected(fromDate,toDate,indeterminate);
        }
    }

    public void SetSelectedCallback(iSelectedCallback callback) {
        this.selectedCallback = callback;
    }

    /**
     * Stores the three values, redraws both captions and syncs the switch. doCallback is not read.
     * If indeterminate differs from the switch's state, setChecked calls the switch listener,
     * which redraws and fires the callback. If it matches, no callback fires here.
     */
    public void SetSelectedDates(String fromDate,String toDate,boolean indeterminate,boolean doCallback) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.indeterminate = indeterminate;

        setCaptionText(fromDateView, CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_FROM_DATE), CommonFunctions.GetCultureTextFromDate(CommonFunctions.GetDateFromField(this.fromDate)));
        setCaptionText(toDateView, CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_TO_DATE), CommonFunctions.GetCultureTextFromDate(CommonFunctions.GetDateFromField(this.toDate)));

        if (this.indeterminate) {
            indeterminateSwitch.setText(indeterminateSwitch.getTextOn());
            indeterminateSwitch.setChecked(true);
        }
        else {
            indeterminateSwitch.setText(indeterminateSwitch.getTextOff());
            indeterminateSwitch.setChecked(false);
        }
    }

    @Override
    public Object processParams(Object o) {
        return null;
    }

    @Override
    public void onDataChanged(Object o) {

    }

    @Override
    public void onTaskResult(Object o) {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void bindValues() {
        RunTask(null);
    }


    /**
     * Used for the caption line and both switch labels: bold font, 1.1 times the size, and the
     * primary text color over the whole span.
     */
    public void applyBoldSpan(SpannableString span) {
        // Apply custom typeface span
        span.setSpan(new CustomTypefaceSpan("", FontManager.INSTANCE.getFontBold()), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new RelativeSizeSpan(1.1f), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // INCLUSIVE_INCLUSIVE lets the color grow over text inserted at either edge, unlike the
        // two exclusive spans above.
        span.setSpan(new ForegroundColorSpan((int) CommonVariables.INSTANCE.getTextPrimaryColor()), 0, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Used for the date line: normal font, 0.8 times the size, and the discrete text color.
     */
    public void applyNormalSpan(SpannableString span) {
        // Apply custom typeface span
        span.setSpan(new CustomTypefaceSpan("", FontManager.INSTANCE.getFontNormal()), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new RelativeSizeSpan(0.8f), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan((int) CommonVariables.INSTANCE.getTextPrimaryDiscreteColor()), 0, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Builds two lines, the bold caption above the smaller date text. TextUtils.concat keeps each
     * part's spans in the joined text.
     */
    public void setCaptionText(TextView textView, String caption, String dateString) {
        // Set the text and apply spans programmatically
        SpannableString captionSpan = new SpannableString(caption);
        applyBoldSpan(captionSpan);

        SpannableString dateSpan = new SpannableString(dateString);
        applyNormalSpan(dateSpan);

        CharSequence text = TextUtils.concat(captionSpan, "\n", dateSpan);
        SpannableString spannableString = new SpannableString(text);
        textView.setText(spannableString);
    }

    public void setSwitchLabels(SwitchCompat switchCompat, String onLabel, String offLabel) {
        SpannableString onLabelSpan = new SpannableString(onLabel);
        applyBoldSpan(onLabelSpan);

        SpannableString offLabelSpan = new SpannableString(offLabel);
        applyBoldSpan(offLabelSpan);

        switchCompat.setTextOn(onLabelSpan);
        switchCompat.setTextOff(offLabelSpan);
    }

    /**
     * DatePicker gives a zero-based month, so one is added back. For example, month index 2 and
     * day 5 give "03" and "05" after the year's four digits. Only fromDate changes, and
     * indeterminate is set to false.
     */
    public DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker datepicker, int year, int month, int day) {
            DecimalFormat mFormat= new DecimalFormat("00");
            DecimalFormat yFormat = new DecimalFormat("0000");
            String yearStr = yFormat.format(year);
            String monthStr = mFormat.format(month+1);
            String dayStr = mFormat.format(day);
            String fullYear = yearStr + monthStr + dayStr;
            SetSelectedDates(fullYear,toDate, false, false );
            // Reads the fields, which SetSelectedDates has just updated, so the callback gets the
            // new from date.
            FireSelectedCallback(fromDate,toDate,indeterminate);
        }
    };

    /**
     * Same formatting as fromDateListener, but only toDate is replaced and the stored from date is
     * kept.
     */
    public DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker datepicker, int year, int month, int day) {
            DecimalFormat mFormat= new DecimalFormat("00");
            DecimalFormat yFormat = new DecimalFormat("0000");
            String yearStr = yFormat.format(year);
            String monthStr = mFormat.format(month+1);
            String dayStr = mFormat.format(day);
            String fullYear = yearStr + monthStr + dayStr;
            SetSelectedDates(fromDate, fullYear, false, false);
            FireSelectedCallback(fromDate,toDate,indeterminate);
        }
    };

    /**
     * The picker theme comes from boxColor, which must be non-null for the switch. Values other
     * than the four listed keep the core datepicker style. The month is zero-based, as Calendar
     * gives it.
     */
    public final void showFromDatePicker(int year,int month,int day) {
        int dateTheme = com.selvorix.components.core.R.style.datepicker;

        switch (boxColor) {
            case Red:
                dateTheme = R.style.datepickerRed;
                break;
            case Green:
                dateTheme = R.style.datepickerGreen;
                break;
            case Blue:
                dateTheme = R.style.datepickerBlue;
                break;
            case Orange:
                dateTheme = R.style.datepickerOrange;
                break;
        }
        // The field holds only the most recently opened dialog, whichever date it is for.
        datePickerDialog = new DatePickerDialog(getContext(), dateTheme,fromDateListener, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Same theme choice as showFromDatePicker, but the picked date goes to toDateListener.
     */
    public final void showToDatePicker(int year,int month,int day) {

        int dateTheme = com.selvorix.components.core.R.style.datepicker;

        switch (boxColor) {
            case Red:
                dateTheme = R.style.datepickerRed;
                break;
            case Green:
                dateTheme = R.style.datepickerGreen;
                break;
            case Blue:
                dateTheme = R.style.datepickerBlue;
                break;
            case Orange:
                dateTheme = R.style.datepickerOrange;
                break;
        }

        datePickerDialog = new DatePickerDialog(getContext(), dateTheme,toDateListener, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Parses the stored fromDate into a Calendar so the picker opens on it. Calendar.MONTH is
     * zero-based, which matches what DatePickerDialog expects.
     */
    public final void onFromDateClick(View view) {
        final java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(CommonFunctions.GetDateFromField(fromDate));
        int day = cal.get(java.util.Calendar.DAY_OF_MONTH);
        int month = cal.get(java.util.Calendar.MONTH);
        int year = cal.get(java.util.Calendar.YEAR);
        showFromDatePicker(year, month, day);
    }

    /**
     * Returns this for chaining. It needs CreateInsideLayout to have run first, because
     * CustomizeCaptions uses the inflated views.
     */
    public Card_Selector_Custom setIndeterminateEnabled(boolean indeterminateEnabled) {
        this.indeterminateEnabled = indeterminateEnabled;
        CustomizeCaptions();
        return this;
    }

    /**
     * Also calls CustomizeCaptions, which redraws both captions from the stored fromDate and
     * toDate.
     */
    public Card_Selector_Custom setCustomEnabled(boolean customEnabled) {
        this.customEnabled = customEnabled;
        CustomizeCaptions();
        return this;
    }

    /**
     * Same as onFromDateClick, but it opens the picker on the stored toDate.
     */
    public final void onToDateClick(View view) {
        final java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(CommonFunctions.GetDateFromField(toDate));
        int day = cal.get(java.util.Calendar.DAY_OF_MONTH);
        int month = cal.get(java.util.Calendar.MONTH);
        int year = cal.get(java.util.Calendar.YEAR);
        showToDatePicker(year,month,day);
    }

    /**
     * Gets the range after each change from a picker or the indeterminate switch, as the two date
     * strings and the flag.
     */
    public interface iSelectedCallback {
        void ElementSelected(String fromDate,String toDate,boolean indeterminate);
    }
}
