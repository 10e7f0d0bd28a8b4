/*
 * Builds a card of five radio buttons, each naming a week-long date range relative to today: the
 * current week, the last seven days, the previous week, and the weeks containing the same day one
 * month ago and one year ago. CreateInsideLayout inflates the layout, then CustomizeCaptions wires
 * the radio group and writes two-line captions showing each range. Checking a button computes that
 * range, stores it in beginDate and endDate as date field strings, and passes it to the callback
 * set by SetSelectedCallback. SetSelectedDates works the other way: it stores a given range and,
 * when asked, checks whichever button's range equals it.
 */
package com.selvorix.components.ui.dateselector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;

import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.core.CommonVariables;
import com.selvorix.components.core.FontManager;
import com.selvorix.components.ui.CustomTypefaceSpan;
import com.selvorix.components.ui.GenericCardHolderElement;
import com.selvorix.components.ui.R;

import java.util.Calendar;
import java.util.Date;

public class Card_Selector_Week extends Card_Generic {
    /**
     * Last selected range as strings from CommonFunctions.GetDateFieldFromDate; null until a
     * button is checked or SetSelectedDates runs.
     */
    public String beginDate, endDate;
    public iSelectedCallback callback = null;
    public RadioGroup weekGroup;
    public RadioButton thisWeekButton, last7DaysButton;
    public RadioButton lastWeekButton, sameWeekMonthAgoButton, sameWeekYearAgoButton;
    public TextView captionView;

    public Card_Selector_Week(Context ctx, ColorStateList colorStateList, GenericCardHolderElement parentHolder) {
        super(ctx,colorStateList,parentHolder);
        // Padding is removed so the inflated layout reaches the card's edges.
        this.setPadding(0,0,0,0);
    }

    public interface iSelectedCallback {
        public abstract void ElementSelected (String begin, String end);
    }

    @Override
    public void CreateInsideLayout() {
        LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
        View mView = layoutInflater.inflate(R.layout.card_selector_week, null, false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(lp);
        this.addView(mView);

        // CustomizeCaptions looks views up by id, so it must run only after the inflated layout
        // has been added above.
        this.CustomizeCaptions();
    }

    public void CustomizeCaptions() {
        weekGroup = (RadioGroup)findViewById(R.id.rb_group);
        weekGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Skips events for a button being unchecked. After clearCheck the id is -1, which
                // matches no branch below, so nothing is stored or fired.
                if (findViewById(i) == null || ((RadioButton)findViewById(i)).isChecked()) {

                    if (i == R.id.rb_thisweek) {
                        // Each branch recomputes its range from the current time and stores it
                        // with setCheckable false, so the group is not checked again from inside
                        // its own listener. It then fires the callback with the stored strings.
                        SetSelectedDates(CommonFunctions.GetDateFieldFromDate(GetBeginDayOfWeek(new Date())), CommonFunctions.GetDateFieldFromDate(GetEndDayOfWeek(new Date())), false);
                        FireSelectedCallback(beginDate, endDate);
                    }
                    if (i == R.id.rb_last7days) {
                        // Six days back plus today gives seven days counting both ends, for
                        // example the 4th through the 10th.
                        SetSelectedDates(CommonFunctions.GetDateFieldFromDate(CommonFunctions.GetDisplacedDateByDays(new Date(),-6)), CommonFunctions.GetDateFieldFromDate(new Date()), false);
                        FireSelectedCallback(beginDate, endDate);
                    }
                    if (i == R.id.rb_lastweek) {
                        SetSelectedDates(CommonFunctions.GetDateFieldFromDate(GetBeginDayOfLastWeek(new Date())),CommonFunctions.GetDateFieldFromDate(GetEndDayOfLastWeek(new Date())), false);
                        FireSelectedCallback(beginDate, endDate);
                    }
                    if (i == R.id.rb_sameweekmonthago) {
                        // Uses the week that contains the date one month back, not a fixed offset
                        // of four weeks.
                        Date mmDate = CommonFunctions.GetDisplacedDateByMonths(new Date(),-1);
                        SetSelectedDates(CommonFunctions.GetDateFieldFromDate(GetBeginDayOfWeek(mmDate)),CommonFunctions.GetDateFieldFromDate(GetEndDayOfWeek(mmDate)), false);
                        FireSelectedCallback(beginDate, endDate);
                    }
                    if (i == R.id.rb_sameweekyearago) {
                        Date mmDate = CommonFunctions.GetDisplacedDateByYears(new Date(),-1);
                        SetSelectedDates(CommonFunctions.GetDateFieldFromDate(GetBeginDayOfWeek(mmDate)),CommonFunctions.GetDateFieldFromDate(GetEndDayOfWeek(mmDate)), false);
                        FireSelectedCallback(beginDate, endDate);
                    }
                }
            }
        });

        thisWeekButton = (RadioButton)findViewById(R.id.rb_thisweek);
        // The tint is applied only when mColorStateList is set; otherwise the button keeps its
        // default look.
        if (this.mColorStateList != null) CompoundButtonCompat.setButtonTintList(thisWeekButton, this.mColorStateList);
        // Captions are computed once here, while the listener recomputes each range when a button
        // is checked. The subtitle is the range's two dates joined by a spaced dash.
        setCaption(thisWeekButton,CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_ESTA_SEMANA),CommonFunctions.GetCultureTextFromDate(GetBeginDayOfWeek(new Date())) + "  -  " + CommonFunctions.GetCultureTextFromDate(GetEndDayOfWeek(new Date())));
        last7DaysButton = (RadioButton)findViewById(R.id.rb_last7days);
        if (this.mColorStateList != null) CompoundButtonCompat.setButtonTintList(last7DaysButton, this.mColorStateList);
        setCaption(last7DaysButton,CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_ULTIMOS_7_DIAS),CommonFunctions.GetCultureTextFromDate(CommonFunctions.GetDisplacedDateByDays(new Date(),-6)) + "  -  " + CommonFunctions.GetCultureTextFromDate(new Date()));
        lastWeekButton = (RadioButton)findViewById(R.id.rb_lastweek);
        if (this.mColorStateList != null) CompoundButtonCompat.setButtonTintList(lastWeekButton, this.mColorStateList);
        setCaption(lastWeekButton,CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_SEMANA_PASADA),CommonFunctions.GetCultureTextFromDate(GetBeginDayOfLastWeek(new Date())) + "  -  " + CommonFunctions.GetCultureTextFromDate(GetEndDayOfLastWeek(new Date())));
        Date monthDate = CommonFunctions.GetDisplacedDateByMonths(new Date(),-1);
        sameWeekMonthAgoButton = (RadioButton)findViewById(R.id.rb_sameweekmonthago);
        if (this.mColorStateList != null) CompoundButtonCompat.setButtonTintList(sameWeekMonthAgoButton, this.mColorStateList);
        setCaption(sameWeekMonthAgoButton, CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_SEMANA_MESPASADO),CommonFunctions.GetCultureTextFromDate(GetBeginDayOfWeek(monthDate)) + "  -  " + CommonFunctions.GetCultureTextFromDate(GetEndDayOfWeek(monthDate)));
        Date yearDate = CommonFunctions.GetDisplacedDateByYears(new Date(),-1);
        sameWeekYearAgoButton = (RadioButton)findViewById(R.id.rb_sameweekyearago);
        if (this.mColorStateList != null) CompoundButtonCompat.setButtonTintList(sameWeekYearAgoButton, this.mColorStateList);
        setCaption(sameWeekYearAgoButton,CommonVariables.INSTANCE.getCurrentContext().getResources().getString(com.selvorix.components.core.R.string.LITERAL_SEMANA_ANYOPASADO),CommonFunctions.GetCultureTextFromDate(GetBeginDayOfWeek(yearDate)) + "  -  " + CommonFunctions.GetCultureTextFromDate(GetEndDayOfWeek(yearDate)));
    }


    /**
     * Does nothing when no callback has been set.
     */
    public void FireSelectedCallback(String begin, String end) {
        if (this.callback != null)
            this.callback.ElementSelected(begin, end);
    }

    /**
     * Start of the previous week: the current week's start moved back seven days.
     */
    public Date GetBeginDayOfLastWeek(Date currentDate) {
        return CommonFunctions.GetDisplacedDateByDays(GetBeginDayOfWeek(currentDate),-7);
    }

    /**
     * Keeps the input's time of day. With Monday first and a Wednesday, diff is 2 - 4 = -2, which
     * gives the Monday two days earlier.
     */
    public Date GetBeginDayOfWeek(Date currentDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(currentDate);
        // Where the first day is Monday and the date is a Sunday, diff is 2 - 1 = +1, so a
        // positive diff is moved back seven days to reach the Monday before.
        int diff = c.getFirstDayOfWeek() - c.get(Calendar.DAY_OF_WEEK);
        if (diff > 0) diff -= 7;
        c.add(Calendar.DAY_OF_MONTH, diff);
        return c.getTime();
    }

    /**
     * End of the previous week: the current week's end moved back seven days.
     */
    public Date GetEndDayOfLastWeek(Date currentDate) {
        return CommonFunctions.GetDisplacedDateByDays(GetEndDayOfWeek(currentDate),-7);
    }

    /**
     * Finds the week start as GetBeginDayOfWeek does and adds six days. From a Wednesday with
     * Monday first, that is Monday plus 6, the Sunday.
     */
    public Date GetEndDayOfWeek(Date currentDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(currentDate);
        int diff = c.getFirstDayOfWeek() - c.get(Calendar.DAY_OF_WEEK);
        if (diff > 0) diff -= 7;
        c.add(Calendar.DAY_OF_MONTH, diff);
        c.add(Calendar.DAY_OF_MONTH, 6);
        return c.getTime();
    }

    /**
     * Compares the given strings with ranges built from new Date(), so the same strings can match
     * today and not tomorrow.
     */
    public boolean IsCurrentWeek(String begin, String end) {
        // obtenemos la semana actual
        String beginOfCurrentWeek = CommonFunctions.GetDateFieldFromDate(GetBeginDayOfWeek(new Date()));
        String endOfCurrentWeek = CommonFunctions.GetDateFieldFromDate(GetEndDayOfWeek(new Date()));
        // comprobamos si las fechas llegando son las mismas que la semana actual.
        return CommonFunctions.isEquals(begin,beginOfCurrentWeek) && CommonFunctions.isEquals(end,endOfCurrentWeek);

    }

    /**
     * True only when the range is exactly six days ago through today, as the last-7-days button
     * stores it.
     */
    public boolean IsLast7Days(String begin, String end) {
        String beginOfCurrentWeek = CommonFunctions.GetDateFieldFromDate(CommonFunctions.GetDisplacedDateByDays(new Date(), -6));
        String endOfCurrentWeek = CommonFunctions.GetDateFieldFromDate(new Date());
        return CommonFunctions.isEquals(begin,beginOfCurrentWeek) && CommonFunctions.isEquals(end,endOfCurrentWeek);

    }

    public boolean IsLastWeek(String begin, String end) {
        String beginOfCurrentWeek = CommonFunctions.GetDateFieldFromDate(GetBeginDayOfLastWeek(new Date()));
        String endOfCurrentWeek = CommonFunctions.GetDateFieldFromDate(GetEndDayOfLastWeek(new Date()));
        return CommonFunctions.isEquals(begin,beginOfCurrentWeek) && CommonFunctions.isEquals(end,endOfCurrentWeek);

    }

    /**
     * Matches the week containing the date one month back, the same range the month-ago button
     * stores.
     */
    public boolean IsMonthAgoWeek(String begin, String end) {
        Date currentDate = new Date();
        Date oneMonthAgo = CommonFunctions.GetDisplacedDateByMonths(currentDate,-1);
        String beginOfCurrentWeek = CommonFunctions.GetDateFieldFromDate(GetBeginDayOfWeek(oneMonthAgo));
        String endOfCurrentWeek = CommonFunctions.GetDateFieldFromDate(GetEndDayOfWeek(oneMonthAgo));
        return CommonFunctions.isEquals(begin,beginOfCurrentWeek) && CommonFunctions.isEquals(end,endOfCurrentWeek);

    }

    /**
     * Same test for the week containing the date one year back.
     */
    public boolean IsYearAgoWeek(String begin, String end) {
        Date currentDate = new Date();
        Date oneMonthAgo = CommonFunctions.GetDisplacedDateByYears(currentDate,-1);
        String beginOfCurrentWeek = CommonFunctions.GetDateFieldFromDate(GetBeginDayOfWeek(oneMonthAgo));
        String endOfCurrentWeek = CommonFunctions.GetDateFieldFromDate(GetEndDayOfWeek(oneMonthAgo));
        return CommonFunctions.isEquals(begin,beginOfCurrentWeek) && CommonFunctions.isEquals(end,endOfCurrentWeek);

    }

    @Override
    public void onDataChanged(Object o) {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public Object processParams(Object o) {
        return null;
    }

    @Override
    public void onTaskResult(Object o) {

    }

    public void SetSelectedCallback(iSelectedCallback callback) {
        this.callback = callback;
    }

    /**
     * With setCheckable false it only stores the strings. With true it also checks the first
     * button whose range matches, testing in the order below, or clears the group when none does;
     * the stored strings stay as given.
     */
    public void SetSelectedDates(String begin, String end, boolean setCheckable) {
        this.beginDate = begin;
        this.endDate = end;
        if (setCheckable) {
            // Order matters where ranges coincide. On the last day of the week, with Monday first,
            // this week and the last seven days are both Monday to Sunday, and the this-week
            // button wins.
            if (IsCurrentWeek(this.beginDate,this.endDate)) {
                // Checking here can trigger the group listener, which recomputes that range,
                // stores it and fires the callback.
                weekGroup.check(R.id.rb_thisweek);
            } else {
                if (IsLast7Days(this.beginDate,this.endDate)) {
                    weekGroup.check(R.id.rb_last7days);
                } else {
                    if (IsLastWeek(this.beginDate, this.endDate)) {
                        weekGroup.check(R.id.rb_lastweek);
                    } else {
                        if (IsMonthAgoWeek(this.beginDate, this.endDate)) {
                            weekGroup.check(R.id.rb_sameweekmonthago);
                        } else {
                            if (IsYearAgoWeek(this.beginDate, this.endDate)) {
                                weekGroup.check(R.id.rb_sameweekyearago);
                            } else weekGroup.clearCheck();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void bindValues() {
        this.RunTask(null);
    }

    /**
     * Bold font, 110% size and the primary text color across the whole title.
     */
    public void styleTitle(SpannableString title) {
        title.setSpan(new CustomTypefaceSpan("", FontManager.INSTANCE.getFontBold()), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new RelativeSizeSpan(1.1f), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new ForegroundColorSpan((int) CommonVariables.INSTANCE.getTextPrimaryColor()), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Regular font at 80% size in the discrete text color, so the dates read as secondary to the
     * title.
     */
    public void styleSubtitle(SpannableString subtitle) {
        subtitle.setSpan(new CustomTypefaceSpan("", FontManager.INSTANCE.getFontNormal()), 0, subtitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitle.setSpan(new RelativeSizeSpan(0.8f), 0, subtitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitle.setSpan(new ForegroundColorSpan((int) CommonVariables.INSTANCE.getTextPrimaryDiscreteColor()), 0, subtitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    public void setCaption(RadioButton button, String title, String subtitle) {
        SpannableString spanitem1 = new SpannableString(title);
        styleTitle(spanitem1);
        SpannableString newSubTitle = new SpannableString(subtitle);
        styleSubtitle(newSubTitle);
        // TextUtils.concat keeps the spans of both parts, giving a two-line caption with the
        // styled title above the styled dates.
        SpannableString spantextboton = new SpannableString(TextUtils.concat(spanitem1, "\n", newSubTitle));
        button.setText(spantextboton);
    }
}
