/*
 * A card that lets the user pick one day, either from fixed choices relative to now (today,
 * yesterday, two days, one week, one month or one year back) or from a date picker dialog.
 * CreateInsideLayout inflates the layout and then CustomizeCaptions finds the radio buttons, tints
 * them, writes their two-line captions and wires the listeners. User picks flow through
 * SetSelectedDate, which stores the day string in selectedDate and refreshes the customized
 * caption, then through FireSelectedCallback to the registered listener. Called with forceSet
 * true, SetSelectedDate works the other way and checks the radio button matching a stored day.
 * CustomizeCaptions must run before any SetSelectedDate call, since that method uses rbCustomized
 * and radioGroup.
 */
package com.selvorix.components.ui.dateselector;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.core.CommonVariables;
import com.selvorix.components.core.FontManager;
import com.selvorix.components.ui.CustomTypefaceSpan;
import com.selvorix.components.ui.DateSelectionBox;
import com.selvorix.components.ui.GenericCardHolderElement;
import com.selvorix.components.ui.R;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class Card_Selector_Day extends Card_Generic {

    public RadioGroup radioGroup;
    public AppCompatRadioButton rbToday,rbYesterday,rbTwoDaysAgo,rbOneWeekAgo,rbOneMonthAgo,rbOneYearAgo,rbCustomized;
    /**
     * Picks the theme of the date picker dialog in showDatePickerDialog.
     */
    public DateSelectionBox.DateSelectionBoxColor color;

    public DatePickerDialog datePickerDialog;

    /**
     * Despite the parameter name, every call in this class passes a day string.
     */
    public interface iSelectedCallback {
        void ElementSelected(String ElementID);
    }

    /**
     * Null until the first SetSelectedDate call; holds whatever string was last passed in, either
     * a GetDateFieldFromDate result or the eight-digit string built by the picker.
     */
    public String selectedDate;

    public iSelectedCallback selectedCallback = null;

    public TextView titleText;

    /**
     * Padding is zeroed so the inflated layout fills the card edge to edge.
     */
    public Card_Selector_Day(Context context, DateSelectionBox.DateSelectionBoxColor color, ColorStateList colorStateList, GenericCardHolderElement caller) {
        super(context, colorStateList, caller);
        setPadding(0,0,0,0);
        this.color=color;
    }

    /**
     * Starts the inherited task with a null parameter; in this class processParams returns null
     * and onTaskResult is empty.
     */
    @Override
    public void bindValues() {
        RunTask(null);
    }

    @Override
    public Object processParams(Object param) {
        return null;
    }

    @Override
    public void CreateInsideLayout() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so the layout's own root params are dropped and explicit
        // match-parent by wrap-content params are set before adding it.
        View menuLayout = inflater.inflate(R.layout.card_selector_day, null, false);
        menuLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));

        addView(menuLayout);

        CustomizeCaptions();
    }


    public void CustomizeCaptions() {
        radioGroup = (RadioGroup)  findViewById(R.id.rb_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // Returns when the reported button exists but is not checked. An id of -1 from a
                // cleared group finds no view, passes the guard, and matches no branch below.
                if (findViewById(checkedId)!=null && !((AppCompatRadioButton)findViewById(checkedId)).isChecked()) return;
                // Each preset branch passes forceSet false: the group already shows the user's
                // choice, so only the stored day and caption need updating. rb_customized has no
                // branch here; its click listener opens the picker instead.
                if (checkedId==R.id.rb_today) {
                    SetSelectedDate(CommonFunctions.GetDateFieldFromDate(new Date()),false);
                    FireSelectedCallback(GetSelectedDate());
                }
                if (checkedId==R.id.rb_yesterday) {
                    SetSelectedDate(CommonFunctions.GetDateFieldFromDate(CommonFunctions.GetDisplacedDateByDays(new Date(),-1)),false);
                    FireSelectedCallback(GetSelectedDate());
                }
                if (checkedId==R.id.rb_twodaysago) {
                    SetSelectedDate(CommonFunctions.GetDateFieldFromDate(CommonFunctions.GetDisplacedDateByDays(new Date(),-2)),false);
                    FireSelectedCallback(GetSelectedDate());
                }
                if (checkedId==R.id.rb_oneweekago) {
                    SetSelectedDate(CommonFunctions.GetDateFieldFromDate(CommonFunctions.GetDisplacedDateByDays(new Date(), -7)), false);
                    FireSelectedCallback(GetSelectedDate());
                }
                if (checkedId==R.id.rb_onemonthago) {
                    SetSelectedDate(CommonFunctions.GetDateFieldFromDate(CommonFunctions.GetDisplacedDateByMonths(new Date(), -1)), false);
                    FireSelectedCallback(GetSelectedDate());
                }
                if (checkedId==R.id.rb_oneyearago) {
                    SetSelectedDate(CommonFunctions.GetDateFieldFromDate(CommonFunctions.GetDisplacedDateByYears(new Date(), -1)), false);
                    FireSelectedCallback(GetSelectedDate());
                }
            }
        });

        rbToday=(AppCompatRadioButton) findViewById(R.id.rb_today);
        if (mColorStateList!=null) CompoundButtonCompat.setButtonTintList(rbToday,mColorStateList);
        // Each caption shows the label on a bold first line and the resulting day, as culture
        // text, on a smaller second line.
        setCaption(rbToday, CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_HOY), CommonFunctions.GetCultureTextFromDate(new Date()));


        rbYesterday=(AppCompatRadioButton) findViewById(R.id.rb_yesterday);
        if (mColorStateList!=null) CompoundButtonCompat.setButtonTintList(rbYesterday,mColorStateList);
        setCaption(rbYesterday, CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_AYER), CommonFunctions.GetCultureTextFromDate(CommonFunctions.GetDisplacedDateByDays(new Date(),-1)));

        rbTwoDaysAgo=(AppCompatRadioButton) findViewById(R.id.rb_twodaysago);
        if (mColorStateList!=null) CompoundButtonCompat.setButtonTintList(rbTwoDaysAgo,mColorStateList);
        setCaption(rbTwoDaysAgo, CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_ANTESDEAYER), CommonFunctions.GetCultureTextFromDate(CommonFunctions.GetDisplacedDateByDays(new Date(),-2)));

        rbOneWeekAgo=(AppCompatRadioButton) findViewById(R.id.rb_oneweekago);
        if (mColorStateList!=null) CompoundButtonCompat.setButtonTintList(rbOneWeekAgo,mColorStateList);
        setCaption(rbOneWeekAgo, CommonVariables.INSTANCE.getCurrentContext().getString(com.selvorix.components.core.R.string.LITERAL_HACEUNASEMANA), CommonFunctions.GetCultureTextFromDate(CommonFunctions.GetDisplacedDateByDays(new Date(),-7)));

        rbOneMonthAgo=(AppCompatRadioButton) findViewById(R.id.rb_onemonthago);
        if (mColorStateList!=null) CompoundButtonCompat.setButtonTintList(rbOneMonthAgo,mColorStateList);
        setCaption(rbOneMonthAgo, CommonVariables.INSTANCE.getCurrentContext().getString(com.selvorix.components.core.R.string.LITERAL_HACEUNMES), CommonFunctions.GetCultureTextFromDate(CommonFunctions.GetDisplacedDateByMonths(new Date(),-1)));

        rbOneYearAgo=(AppCompatRadioButton) findViewById(R.id.rb_oneyearago);
        if (mColorStateList!=null) CompoundButtonCompat.setButtonTintList(rbOneYearAgo,mColorStateList);
        setCaption(rbOneYearAgo, CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_HACEUNANYO), CommonFunctions.GetCultureTextFromDate(CommonFunctions.GetDisplacedDateByYears(new Date(),-1)));

        rbCustomized=(AppCompatRadioButton) findViewById(R.id.rb_customized);
        if (mColorStateList!=null) CompoundButtonCompat.setButtonTintList(rbCustomized,mColorStateList);
        // The customized caption starts out showing the day one year back and is replaced with the
        // stored day on every SetSelectedDate call.
        setCaption(rbCustomized, CommonVariables.INSTANCE.getCurrentContext().getString(com.selvorix.components.core.R.string.LITERAL_PERSONALIZADO), CommonFunctions.GetCultureTextFromDate(CommonFunctions.GetDisplacedDateByYears(new Date(),-1)));
        rbCustomized.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                // Seeds the dialog with the current selection. Calendar.MONTH is zero-based, which
                // is the month form DatePickerDialog expects, so it is passed unchanged.
                c.setTime(CommonFunctions.GetDateFromField(selectedDate));
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                int mMonth = c.get(Calendar.MONTH);
                int mYear = c.get(Calendar.YEAR);

                showDatePickerDialog(mYear,mMonth,mDay);
            }
        });
    }

    /**
     * Does nothing when no callback has been registered.
     */
    public void FireSelectedCallback(String ElementID) {
        if (selectedCallback!=null) selectedCallback.ElementSelected(ElementID);
    }
    public String GetSelectedDate() {
        return selectedDate;
    }

    public void SetSelectedCallback(iSelectedCallback selectedCallback) {
        this.selectedCallback=selectedCallback;
    }

    /**
     * Passes the same string twice, so in forced mode the eight-character prefix check of the
     * three-argument form compares a string with itself.
     */
    public void SetSelectedDate(String Element,boolean forceSet) {
        SetSelectedDate(Element,Element,forceSet);
    }

    /**
     * Title styling over the whole string: bold font, 1.1 times the size and the primary text
     * colour.
     */
    public void applyBoldStyle(SpannableString spannable) {
        spannable.setSpan(new CustomTypefaceSpan("", FontManager.INSTANCE.getFontBold()), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(1.1f), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan((int)CommonVariables.INSTANCE.getTextPrimaryColor()), 0,spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Subtitle styling over the whole string: normal font, 0.8 times the size and the discrete
     * text colour.
     */
    public void applyNormalStyle(SpannableString spannable) {
        spannable.setSpan(new CustomTypefaceSpan("", FontManager.INSTANCE.getFontNormal()), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(0.8f), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan((int)CommonVariables.INSTANCE.getTextPrimaryDiscreteColor()), 0,spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    public void setCaption(AppCompatRadioButton rb,String title,String subtitle) {
        SpannableString boldText = new SpannableString(title);
        applyBoldStyle(boldText);
        SpannableString normalText = new SpannableString(subtitle);
        applyNormalStyle(normalText);
        // TextUtils.concat keeps the spans of each part, so the two lines keep their separate
        // styles.
        CharSequence combinedText = TextUtils.concat(boldText, "\n", normalText);
        rb.setText(new SpannableString(combinedText));
    }

    public DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // Month arrives zero-based and gets one added; each part is zero-padded, so
                    // year 5, month index 0 and day 9 give "00050109". The picker path then stores
                    // the day and fires the callback itself, since no radio branch handles
                    // rb_customized.
                    String DayField=new DecimalFormat("0000").format(year)+new DecimalFormat("00").format((monthOfYear+1))+new DecimalFormat("00").format(dayOfMonth);
                    SetSelectedDate(DayField,false);
                    FireSelectedCallback(DayField);
                }
            };

    public final void showDatePickerDialog(int year,int month,int day) {
        // Starts from the core default style; enum values other than the four below keep it.
        int idStyleByColor= com.selvorix.components.core.R.style.datepicker;

        switch (color) {
            case Red:
                idStyleByColor= com.selvorix.components.ui.R.style.datepickerRed;
                break;
            case Green:
                idStyleByColor= com.selvorix.components.ui.R.style.datepickerGreen;
                break;
            case Blue:
                idStyleByColor= com.selvorix.components.ui.R.style.datepickerBlue;
                break;
            case Orange:
                idStyleByColor= com.selvorix.components.ui.R.style.datepickerOrange;
                break;
        }

        // year, month and day go straight to the dialog, so month must be zero-based.
        datePickerDialog = new DatePickerDialog(getContext(),idStyleByColor, dateSetListener,
                year,month,day);
        datePickerDialog.show();
    }

    /**
     * Element becomes selectedDate; ElementDate is only used for the forced-mode prefix
     * comparison. Both strings need at least eight characters when forceSet is true, or substring
     * throws.
     */
    public void SetSelectedDate(String Element, String ElementDate,boolean forceSet) {
        selectedDate=Element;

        setCaption(rbCustomized, CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_PERSONALIZADO), CommonFunctions.GetCultureTextFromDate(CommonFunctions.GetDateFromField(selectedDate)));

        if (forceSet) {

            setCaption(rbCustomized, CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_PERSONALIZADO), CommonFunctions.GetCultureTextFromDate(CommonFunctions.GetDateFromField(selectedDate)));

            // Radio buttons are only changed when the first eight characters of both strings
            // agree; otherwise the day is stored but the checked button stays as it was.
            String elementDate=Element.substring(0,8);
            if (CommonFunctions.isEquals(elementDate,ElementDate.substring(0,8))) {
                // Tried in order with the first match winning: today, yesterday, two days, one
                // week, one month, one year, else customized. The comparison is on the whole
                // selectedDate, so only strings in the GetDateFieldFromDate format can hit a
                // preset. Checking a different button runs the group listener, which for a preset
                // stores that day again and fires the callback; checking rb_customized reaches no
                // branch, so no callback fires.
                if (CommonFunctions.isEquals(selectedDate, CommonFunctions.GetDateFieldFromDate(new Date())))
                    radioGroup.check(R.id.rb_today);
                else if (CommonFunctions.isEquals(selectedDate, CommonFunctions.GetDateFieldFromDate(CommonFunctions.GetDisplacedDateByDays(new Date(), -1))))
                    radioGroup.check(R.id.rb_yesterday);
                else if (CommonFunctions.isEquals(selectedDate, CommonFunctions.GetDateFieldFromDate(CommonFunctions.GetDisplacedDateByDays(new Date(), -2))))
                    radioGroup.check(R.id.rb_twodaysago);
                else if (CommonFunctions.isEquals(selectedDate, CommonFunctions.GetDateFieldFromDate(CommonFunctions.GetDisplacedDateByDays(new Date(), -7))))
                    radioGroup.check(R.id.rb_oneweekago);
                else if (CommonFunctions.isEquals(selectedDate, CommonFunctions.GetDateFieldFromDate(CommonFunctions.GetDisplacedDateByMonths(new Date(), -1))))
                    radioGroup.check(R.id.rb_onemonthago);
                else if (CommonFunctions.isEquals(selectedDate, CommonFunctions.GetDateFieldFromDate(CommonFunctions.GetDisplacedDateByYears(new Date(), -1))))
                    radioGroup.check(R.id.rb_oneyearago);
                else
                    radioGroup.check(R.id.rb_customized);
            }
        }
    }

    /**
     * Empty overrides of the base card's hooks; this card keeps no state beyond its views and
     * selectedDate.
     */
    @Override
    public void onDataChanged(Object privateData) {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onTaskResult(Object privateData) {
    }
}
