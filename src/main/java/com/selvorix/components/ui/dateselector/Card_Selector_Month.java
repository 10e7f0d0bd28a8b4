/*
 * Shows a card of date-range choices: radio presets for this month, the last 30 days, last month
 * and the same month a year earlier, plus a custom month picked from month and year spinners.
 * Every choice becomes a from/to pair of date keys (year, month and day in the first eight
 * characters), computed from the current date and passed to the registered iSelectedCallback.
 * CreateInsideLayout must run first, because it inflates the layout and CustomizeCaptions then
 * finds the views, wires the listeners and writes the captions. SetSelectedDates with event
 * generation maps a given range back to its option and rebuilds the pickers. monthValue and
 * yearValue hold the custom month shared by the button, the spinners and the pickers.
 */
package com.selvorix.components.ui.dateselector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.CompoundButtonCompat;

import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.core.CommonVariables;
import com.selvorix.components.core.FontManager;
import com.selvorix.components.ui.CustomTypefaceSpan;
import com.selvorix.components.ui.GenericCardHolderElement;
import com.selvorix.components.ui.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

public class Card_Selector_Month extends Card_Generic {

    /**
     * Receives the chosen range as two date keys, the first day and then the last day, both of
     * which belong to the range.
     */
    public interface iSelectedCallback {
        void ElementSelected(String pDateFrom,String pDateTo);
    }

    /**
     * Stays null until SetSelectedCallback is called, and FireSelectedCallback does nothing while
     * it is null.
     */
    public iSelectedCallback callback = null;
    public RadioGroup optionsGroup;
    public RadioButton thisMonthButton;
    public RadioButton last30DaysButton;
    public RadioButton lastMonthButton;
    public RadioButton sameMonthLastYearButton;
    /**
     * Checked and unchecked by hand rather than through optionsGroup. Its listener clears the
     * group and each preset branch unchecks it, so it and a preset are not left checked together
     * by these listeners.
     */
    public RadioButton customMonthButton;
    public TextView titleView;
    public Card_Selector_Month_Months monthPicker;
    public Card_Selector_Month_Years yearPicker;
    /**
     * Current range as date keys; the first six characters of dateFrom also supply yearValue and
     * monthValue.
     */
    public String dateFrom,dateTo;
    /**
     * When true, SetSelectedDates leaves the radio buttons as they are instead of matching the
     * range to an option; every listener here resets it to false.
     */
    public boolean userSelected;
    /**
     * Two-digit month such as "04" for the custom choice, joined with yearValue to build its keys,
     * so both must be set before the custom button is checked.
     */
    public String monthValue;
    /**
     * Four-digit year for the custom choice, zero-padded by the year picker's formatter.
     */
    public String yearValue;



    /**
     * Zero padding lets the inflated layout reach the card's edges.
     */
    public Card_Selector_Month(Context context, ColorStateList colorStateList, GenericCardHolderElement holder) {
        super(context, colorStateList, holder);
        setPadding(0,0,0,0);
    }

    @Override
    public Object processParams(Object params) {
        return null;
    }

    @Override
    public void CreateInsideLayout() {
        LayoutInflater li = LayoutInflater.from(getContext());
        // Inflated without a parent, so the RelativeLayout params set on the next line are the
        // ones used when the view is added.
        View v = li.inflate(R.layout.card_selector_month, null, false);
        v.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(v);
        // Must follow addView: CustomizeCaptions looks its views up with findViewById on this
        // card, which only finds the inflated children once they are added.
        CustomizeCaptions();
    }

    public void CustomizeCaptions() {
        optionsGroup = findViewById(R.id.rb_group);
        optionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SuppressLint("NonConstantResourceId")
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any change in the group clears userSelected, and the SetSelectedDates calls
                // below pass that false value on.
                userSelected = false;
                // React only to a cleared group or to a button that is now checked
                if (findViewById(checkedId) == null || ((RadioButton) findViewById(checkedId)).isChecked()) {
                    // After clearCheck the id matches none of these branches, so clearing the
                    // group sends no callback.
                    if (checkedId == R.id.rb_thismonth) {
                        customMonthButton.setChecked(false);
                        // pGenerateEvent is false, so SetSelectedDates only stores the keys and
                        // does not check buttons again, which would re-enter this listener.
                        SetSelectedDates(CommonFunctions.GetDateFieldFromDate(GetBeginDayOfMonth(new Date())), CommonFunctions.GetDateFieldFromDate(GetEndDayOfMonth(new Date())), userSelected, false);
                        FireSelectedCallback(dateFrom,dateTo);
                    }
                    if (checkedId == R.id.rb_last30days) {
                        customMonthButton.setChecked(false);
                        // The range ends today; its start comes from GetBeginDayOf30Days rather
                        // than from subtracting 30 days.
                        SetSelectedDates(CommonFunctions.GetDateFieldFromDate(GetBeginDayOf30Days(new Date())), CommonFunctions.GetDateFieldFromDate(new Date()), userSelected, false);
                        FireSelectedCallback(dateFrom,dateTo);
                    }
                    if (checkedId == R.id.rb_lastmonth) {
                        customMonthButton.setChecked(false);
                        SetSelectedDates(CommonFunctions.GetDateFieldFromDate(GetBeginDayOfLastMonth(new Date())), CommonFunctions.GetDateFieldFromDate(GetEndDayOfLastMonth(new Date())), userSelected, false);
                        FireSelectedCallback(dateFrom,dateTo);
                    }
                    if (checkedId == R.id.rb_samemonthyearago) {
                        customMonthButton.setChecked(false);
                        SetSelectedDates(CommonFunctions.GetDateFieldFromDate(GetBeginDayOfSameMonthLastYear(new Date())), CommonFunctions.GetDateFieldFromDate(GetEndDayOfSameMonthLastYear(new Date())), userSelected, false);
                        FireSelectedCallback(dateFrom,dateTo);
                    }
                }
            }
        });
        // Captions are built once here from the current date, so the ranges shown are those of the
        // moment CustomizeCaptions ran.
        thisMonthButton = findViewById(R.id.rb_thismonth);
        // Tinted only when the card was given a color list; otherwise the button keeps its default
        // tint.
        if (mColorStateList != null) CompoundButtonCompat.setButtonTintList(thisMonthButton, mColorStateList);
        // A bold literal goes on the first line and the culture-formatted range on the second;
        // setButtonCaption joins the two.
        setButtonCaption(thisMonthButton,CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_ESTE_MES),CommonFunctions.GetCultureTextFromDate(GetBeginDayOfMonth(new Date()))+"  -  "+CommonFunctions.GetCultureTextFromDate(GetEndDayOfMonth(new Date())));

        last30DaysButton = findViewById(R.id.rb_last30days);
        if (mColorStateList != null) CompoundButtonCompat.setButtonTintList(last30DaysButton, mColorStateList);
        setButtonCaption(last30DaysButton,CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_ULTIMOS_30_DIAS),CommonFunctions.GetCultureTextFromDate(GetBeginDayOf30Days(new Date()))+"  -  "+CommonFunctions.GetCultureTextFromDate(new Date()));

        lastMonthButton = findViewById(R.id.rb_lastmonth);
        if (mColorStateList != null) CompoundButtonCompat.setButtonTintList(lastMonthButton, mColorStateList);
        setButtonCaption(lastMonthButton,CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_MES_PASADO),CommonFunctions.GetCultureTextFromDate(GetBeginDayOfLastMonth(new Date()))+"  -  "+CommonFunctions.GetCultureTextFromDate(GetEndDayOfLastMonth(new Date())));

        sameMonthLastYearButton = findViewById(R.id.rb_samemonthyearago);
        if (mColorStateList != null) CompoundButtonCompat.setButtonTintList(sameMonthLastYearButton, mColorStateList);
        setButtonCaption(sameMonthLastYearButton,CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_MES_ANYO_PASADO),CommonFunctions.GetCultureTextFromDate(GetBeginDayOfSameMonthLastYear(new Date()))+"  -  "+CommonFunctions.GetCultureTextFromDate(GetEndDayOfSameMonthLastYear(new Date())));

        customMonthButton = findViewById(R.id.rb_custommonth);
        if (mColorStateList != null) CompoundButtonCompat.setButtonTintList(customMonthButton, mColorStateList);
        customMonthButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the change to checked acts, so unchecking from a preset branch or from
                // SetSelectedDates sends nothing.
                if (isChecked) {
                    userSelected = false;
                    // Clearing the group unchecks any preset; the group listener then gets an id
                    // with no view and does nothing.
                    optionsGroup.clearCheck();
                    // Builds a whole-month range from yearValue and monthValue: month "04" gives
                    // days "01" to "30". Both fields must already be set, by SetSelectedDates or a
                    // picker, or the keys would contain "null".
                    SetSelectedDates(yearValue+monthValue+"01",yearValue+monthValue+GetMaxDaysForMonth(yearValue,monthValue),userSelected,false);
                    FireSelectedCallback(dateFrom,dateTo);
                }
            }
        });

        Spinner		spinnerMonth;
        Spinner		spinnerYear;

        spinnerMonth = findViewById(R.id.spinnerMonth);
        spinnerYear = findViewById(R.id.spinnerYear);

        // Each listener registers itself on its spinner in its constructor, so a tap on either
        // spinner checks the custom button.
        new MonthSpinnerListener(this, spinnerMonth);
        new YearSpinnerListener(this, spinnerYear);

        // Passing null makes setButtonCaption skip the newline and the range line.
        setButtonCaption(customMonthButton,CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_MES_CUSTOMIZED),null);
    }

    /**
     * Forwards a range to the registered callback; every selection path in this class calls it
     * after storing the dates.
     */
    public void FireSelectedCallback(String dateFrom , String dateTo) {
        if (callback!=null) callback.ElementSelected(dateFrom,dateTo);
    }

    public void SetSelectedCallback(iSelectedCallback callback) {
        this.callback = callback;
    }

    /**
     * Keeps the time of day of pDate and only moves the day to the 1st.
     */
    public Date GetBeginDayOfMonth(Date pDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(pDate);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * getActualMaximum gives 28 to 31 depending on the month and leap year; February of a leap
     * year ends on the 29th.
     */
    public Date GetEndDayOfMonth(Date pDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(pDate);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * Goes back one month and then forward one day, so the span follows the calendar: from the
     * 15th it starts on the 16th of the previous month. From the 31st of March the month step
     * clamps to the end of February, and the start becomes the 1st of March.
     */
    public Date GetBeginDayOf30Days(Date pDate) {
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(pDate);
        currentCalendar.add(Calendar.MONTH, -1);
        currentCalendar.add(Calendar.DATE, 1);
        return currentCalendar.getTime();
    }

    /**
     * Steps back one month first; Calendar clamps the day (a 31st becomes the last day of a
     * shorter month), so the date is still in the previous month before it moves to the 1st.
     */
    public Date GetBeginDayOfLastMonth(Date pDate) {
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(pDate);
        currentCalendar.add(Calendar.MONTH, -1);
        return GetBeginDayOfMonth(currentCalendar.getTime());
    }

    /**
     * The same clamped step back as GetBeginDayOfLastMonth, then the month's last day.
     */
    public Date GetEndDayOfLastMonth(Date pDate) {
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(pDate);
        currentCalendar.add(Calendar.MONTH, -1);
        return GetEndDayOfMonth(currentCalendar.getTime());
    }

    /**
     * Going back a year keeps the month; the 29th of February becomes the 28th, still in February.
     */
    public Date GetBeginDayOfSameMonthLastYear(Date pDate) {
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(pDate);
        currentCalendar.add(Calendar.YEAR, -1);
        return GetBeginDayOfMonth(currentCalendar.getTime());
    }

    public Date GetEndDayOfSameMonthLastYear(Date pDate) {
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(pDate);
        currentCalendar.add(Calendar.YEAR, -1);
        return GetEndDayOfMonth(currentCalendar.getTime());
    }

    /**
     * True only when both keys equal this month's first and last day, as of now.
     */
    public boolean IsCurrentMonth(String pKeyFrom,String pKeyTo) {
        String pCompareFrom,pCompareTo;

        pCompareFrom = CommonFunctions.GetDateFieldFromDate(GetBeginDayOfMonth(new Date()));
        pCompareTo = CommonFunctions.GetDateFieldFromDate(GetEndDayOfMonth(new Date()));

        if (CommonFunctions.isEquals(pKeyFrom,pCompareFrom)) {
            if (CommonFunctions.isEquals(pKeyTo,pCompareTo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for any range that covers exactly one whole calendar month: both keys share year and
     * month, the start day is "01" and the end day is the month's last day in two digits. Both
     * keys need at least eight characters, or substring throws.
     */
    public boolean IsCustomMonth(String pKeyFrom,String pKeyTo) {
        String pCompareFrom,pCompareTo;

        pCompareFrom = CommonFunctions.GetDateFieldFromDate(GetBeginDayOfSameMonthLastYear(new Date()));
        pCompareTo = CommonFunctions.GetDateFieldFromDate(GetEndDayOfSameMonthLastYear(new Date()));

        if (!CommonFunctions.isEquals(pKeyFrom.substring(0,4),pKeyTo.substring(0,4))) return false;
        if (!CommonFunctions.isEquals(pKeyFrom.substring(4,6),pKeyTo.substring(4,6))) return false;
        if (!CommonFunctions.isEquals(pKeyFrom.substring(6,8),"01")) return false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(CommonFunctions.GetDateFromField(pKeyFrom));
        // Parses the start key to get the month length; for month 04 this is 30, so the end key
        // must end in "30".
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        NumberFormat formatter = new DecimalFormat("00");
        if (!CommonFunctions.isEquals(pKeyTo.substring(6,8),formatter.format(maxDays))) return false;
        return true;
    }

    /**
     * True only when the keys equal today's GetBeginDayOf30Days start and today.
     */
    public boolean IsLast30Days(String pKeyFrom,String pKeyTo) {
        String pCompareFrom,pCompareTo;

        pCompareFrom = CommonFunctions.GetDateFieldFromDate(GetBeginDayOf30Days(new Date()));
        pCompareTo = CommonFunctions.GetDateFieldFromDate(new Date());

        if (CommonFunctions.isEquals(pKeyFrom,pCompareFrom)) {
            if (CommonFunctions.isEquals(pKeyTo,pCompareTo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the keys equal the first and last day of the previous month.
     */
    public boolean IsLastMonth(String pKeyFrom,String pKeyTo) {
        String pCompareFrom,pCompareTo;

        pCompareFrom = CommonFunctions.GetDateFieldFromDate(GetBeginDayOfLastMonth(new Date()));
        pCompareTo = CommonFunctions.GetDateFieldFromDate(GetEndDayOfLastMonth(new Date()));

        if (CommonFunctions.isEquals(pKeyFrom,pCompareFrom)) {
            if (CommonFunctions.isEquals(pKeyTo,pCompareTo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the keys equal the first and last day of this month one year back.
     */
    public boolean IsSameMonthLastYear(String pKeyFrom,String pKeyTo) {
        String pCompareFrom,pCompareTo;

        pCompareFrom = CommonFunctions.GetDateFieldFromDate(GetBeginDayOfSameMonthLastYear(new Date()));
        pCompareTo = CommonFunctions.GetDateFieldFromDate(GetEndDayOfSameMonthLastYear(new Date()));

        if (CommonFunctions.isEquals(pKeyFrom,pCompareFrom)) {
            if (CommonFunctions.isEquals(pKeyTo,pCompareTo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the month length as two digits: the year and month strings are joined with "01" into
     * a key, the key is parsed, and Calendar reports the month length. Month "02" in a leap year
     * gives "29".
     */
    public String GetMaxDaysForMonth(String pYear,String pMonth) {
        Date pDate ;
        String pDateField;

        pDateField = pYear+pMonth+"01";
        pDate = CommonFunctions.GetDateFromField(pDateField);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(pDate);
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        NumberFormat formatter = new DecimalFormat("00");
        return formatter.format(maxDays);
    }

    /**
     * Stores a range and, when pGenerateEvent is true, shows it in the controls; calls from inside
     * listeners pass false so the update does not loop back.
     */
    public void SetSelectedDates(String pDateFrom,String pDateTo,boolean pUserSelected,boolean pGenerateEvent) {
        this.dateFrom=pDateFrom;
        this.dateTo=pDateTo;
        this.userSelected=pUserSelected;
        // Fills the custom month and year from dateFrom only while they are empty, so a later
        // check of the custom button has values to build from.
        if (!CommonFunctions.isNotNullAndEmpty(monthValue)) monthValue = this.dateFrom.substring(4,6);
        if (!CommonFunctions.isNotNullAndEmpty(yearValue)) yearValue = this.dateFrom.substring(0,4);

        if (pGenerateEvent) {
            // The checks run in this order and the first match wins. Each check() call triggers
            // the group listener, which recomputes the range from today and fires the callback.
            if (!this.userSelected) {
                if (IsCurrentMonth(dateFrom,dateTo)) {
                    optionsGroup.check(R.id.rb_thismonth);
                } else if (IsLast30Days(dateFrom,dateTo)) {
                    optionsGroup.check(R.id.rb_last30days);
                } else if (IsLastMonth(dateFrom,dateTo)) {
                    optionsGroup.check(R.id.rb_lastmonth);
                } else if (IsSameMonthLastYear(dateFrom,dateTo)) {
                    optionsGroup.check(R.id.rb_samemonthyearago);
                } else {
                    // No preset matches: the group is cleared, and the custom button is checked
                    // only if the range is one whole month.
                    optionsGroup.clearCheck();
                    if (IsCustomMonth(dateFrom,dateTo)) {
                        // Set before setChecked(true), because the custom listener builds its
                        // range from these fields; if the button is already checked, no listener
                        // runs.
                        yearValue = this.dateFrom.substring(0,4);
                        monthValue = this.dateFrom.substring(4,6);
                        customMonthButton.setChecked(true);
                    } else {
                        customMonthButton.setChecked(false);
                    }
                }
            }
            // Read again from dateFrom after any listener above has run, so the pickers start at
            // the current range's month and year.
            yearValue = this.dateFrom.substring(0,4);
            monthValue = this.dateFrom.substring(4,6);

            // A new month picker is built on every call with events; Integer.valueOf turns "04"
            // into 4 for its start value.
            monthPicker = new Card_Selector_Month_Months(getContext(),(Spinner) findViewById(R.id.spinnerMonth),Integer.valueOf(monthValue),new Card_Selector_Month_Months.iSpinnerCallback() {
                @Override
                public void onValueSelected(int pSelectedValue) {
                    // Pads the chosen month to two digits (4 becomes "04") so the keys stay eight
                    // characters long; a range is sent only while the custom button is checked.
                    NumberFormat formatter = new DecimalFormat("00");
                    monthValue = formatter.format(pSelectedValue);
                    if (customMonthButton.isChecked()) {
                        SetSelectedDates(yearValue+monthValue+"01",yearValue+monthValue+GetMaxDaysForMonth(yearValue,monthValue),userSelected,false);
                        FireSelectedCallback(dateFrom,dateTo);
                    }
                }
            });
            monthPicker.Bind();

            yearPicker = new Card_Selector_Month_Years(getContext(),(Spinner) findViewById(R.id.spinnerYear),Integer.valueOf(yearValue),new Card_Selector_Month_Years.iSpinnerCallback() {
                @Override
                public void onValueSelected(int pSelectedValue) {
                    // Pads to four digits, matching the year part of the keys.
                    NumberFormat formatter = new DecimalFormat("0000");
                    yearValue = formatter.format(pSelectedValue);
                    if (customMonthButton.isChecked()) {
                        SetSelectedDates(yearValue+monthValue+"01",yearValue+monthValue+GetMaxDaysForMonth(yearValue,monthValue),userSelected,false);
                        FireSelectedCallback(dateFrom,dateTo);
                    }
                }
            });
            yearPicker.Bind();
        }
    }

    @Override
    public void bindValues() {
        // Starts the inherited task with no argument; onTaskResult ignores its result.
        RunTask(null);
    }

    @Override
    public void onTaskResult(Object result) {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onDataChanged(Object data) {
    }

    /**
     * Non-static inner class, so subclasses in other files must name an outer card, as in
     * month.super(spinner). The constructor registers the instance as both the touch listener and
     * the selection listener of the spinner.
     */
    public abstract class SpinnerListener implements View.OnTouchListener, AdapterView.OnItemSelectedListener {
        public SpinnerListener(Spinner spinner) {
            spinner.setOnTouchListener(this);
            spinner.setOnItemSelectedListener(this);
        }

        public abstract void onSpinnerTouched();

        public abstract void onSpinnerReset();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // User interacted
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Only ACTION_UP counts, so one tap gives one call rather than one call per down
                // and move event.
                onSpinnerTouched();
            }
            // Returning false leaves the touch to the spinner, so it still opens its dropdown.
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Title style, applied over the whole string: bold font, 10% larger, primary text color.
     */
    public void applyBoldStyle(@NonNull SpannableString pSpannableString) {
        pSpannableString.setSpan(new CustomTypefaceSpan("",FontManager.INSTANCE.getFontBold()),0,pSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pSpannableString.setSpan(new RelativeSizeSpan(1.1f),0,pSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pSpannableString.setSpan(new ForegroundColorSpan((int) CommonVariables.INSTANCE.getTextPrimaryColor()),0,pSpannableString.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Range-line style: normal font at 80% size in the discrete text color.
     */
    public void applyNormalStyle(@NonNull SpannableString pSpannableString) {
        pSpannableString.setSpan(new CustomTypefaceSpan("",FontManager.INSTANCE.getFontNormal()), 0, pSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pSpannableString.setSpan(new RelativeSizeSpan(0.8f),0,pSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pSpannableString.setSpan(new ForegroundColorSpan((int) CommonVariables.INSTANCE.getTextPrimaryDiscreteColor()),0,pSpannableString.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * TextUtils.concat keeps each part's spans, so the title line and the range line keep their
     * own styles on the same button.
     */
    public void setButtonCaption(RadioButton pButton,String pFirstString,String pSecondString) {
        SpannableString spannableString = new SpannableString(pFirstString);
        applyBoldStyle(spannableString);
        if (pSecondString!=null) {
            SpannableString normalSpan = new SpannableString(pSecondString);
            applyNormalStyle(normalSpan);
            pButton.setText(new SpannableString(
                    TextUtils.concat(spannableString, "\n", normalSpan)));
        } else {
            pButton.setText(new SpannableString(
                    TextUtils.concat(spannableString)));
        }
    }
}
