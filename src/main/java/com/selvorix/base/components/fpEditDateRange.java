/*
 * A form control that shows a date range as a tappable calendar row and edits it through a
 * DateSelectionBox dialog. The mode, fromDate and toDate fields feed syncRangeFromMode, which
 * rebuilds the shared dateRange object and redraws the container through showDateRange.
 * setDateRangeMode, setFromDate and setToDate each trigger that sync. Tapping the container opens
 * the dialog with the pages allowed by the page_*_Enabled flags, and an Ok result replaces
 * dateRange and redraws it. GetValue turns dateRange into a pDateRange whose ends cover whole
 * days. showDateRange draws into container, which exists only after CreateVisualComponent, so the
 * setters need that call to have run first.
 */
package com.selvorix.base.components;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.core.DateRange;
import com.selvorix.components.core.DateRangeKind;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.components.ui.DateSelectionBox;

import java.util.Date;

public class fpEditDateRange extends fpEditBaseControl {
    /**
     * Source dates that syncRangeFromMode copies into dateRange as date strings. A dialog result
     * changes only dateRange, so these two fields can then differ from what GetValue returns.
     */
    public Date fromDate,toDate;
    /**
     * Holds the single row built by showDateRange; every redraw removes the previous row before
     * adding the new one.
     */
    public LinearLayout container;
    /**
     * Each page flag adds one DateSelectionBox page bit in openDateSelectionBox. They are read
     * only when the dialog opens, so a change takes effect on the next opening.
     */
    public boolean page_All_Enabled	= true;
    public boolean page_Period_Enabled = true;
    public boolean page_Year_Enabled	= true;
    public boolean page_Month_Enabled	= true;
    public boolean page_Day_Enabled	= true;
    public boolean page_Week_Enabled	= true;
    /**
     * The value that is shown and returned by GetValue; syncRangeFromMode rewrites it, and an Ok
     * from the dialog replaces it with the dialog's range.
     */
    public DateRange dateRange = new DateRange();
    public int     padding 			= 0;
    /**
     * Pixel margins around the calendar icon in both row builders, horizontal on left and right,
     * vertical on top and bottom.
     */
    public int     horizontalMargin  	= 4;
    public int     verticalMargin  	= 10;

    public fpEditDateRange(Context context,int width,int height) {
        // The size arguments are not used; this constructor differs from the one-argument form
        // only in hiding the caption.
        super(context); hideCaption = true;
    }

    public fpEditDateRange(Context context) {
        super(context);
    }

    /**
     * Chooses the kind of range syncRangeFromMode builds; Month unless setDateRangeMode changes
     * it.
     */
    public pEnum.DateRangeModeEnum mode = pEnum.DateRangeModeEnum.Month;

    @Override
    public void CreateVisualComponent() {
        // The base call provides contentView, which the new container is added to.
        super.CreateVisualComponent();
        container = new LinearLayout(context);
        LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        containerLayout.setMargins(0, 0, 0, 0);
        container.setLayoutParams(containerLayout);
        contentView.addView(container);

        container.setOnClickListener(new DebounceClickListener(fpEditDateRange.this::onContainerClick));
        // Both ends start at the current moment, so in the default Month mode the first draw shows
        // a range from today to today.
        this.fromDate = new Date();
        this.toDate = new Date();
        setDateRangeMode(this.mode);
    }

    private void onContainerClick(View v) {
        openDateSelectionBox();
    }

    @Override
    public void SetValue(Object value) {
    }

    @Override
    public Object GetValue() {
        // Date strings from dateRange get time suffixes so that FromDate starts at the beginning
        // of its day and ToDate ends at the last second of its day, which keeps both end days
        // whole.
        pDateRange range = new pDateRange();

        switch (dateRange.getKind()) {
            case Customized:
                // An indeterminate Customized range sets AllDates and leaves FromDate and ToDate
                // as pDateRange created them.
                if (dateRange.getIndeterminate()) {
                    range.AllDates = true;
                } else {
                    range.AllDates = false;
                    range.FromDate = pBasics.getDateFromField(dateRange.getFromDate() + "000000");
                    range.ToDate = pBasics.getDateFromField(dateRange.getToDate() + "235959");
                }
                break;
            case Day:
            case Month:
            case Week:
            case Year:
                range.AllDates = false;
                range.FromDate = pBasics.getDateFromField(dateRange.getFromDate() + "000000");
                range.ToDate = pBasics.getDateFromField(dateRange.getToDate() + "235959");
                break;
        }

        return range;
    }

    /**
     * A fixed 4-pixel-wide gap placed between the icon and the label in both row builders.
     */
    public final LinearLayout createSpacer() {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutView5Layout = new LinearLayout.LayoutParams(4, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutView5Layout.setMargins(0, 0, 0, 0);
        layout.setLayoutParams(layoutView5Layout);
        return layout;
    }

    /**
     * Builds a row of calendar icon, spacer and bold caption, used for a Day range and for the
     * "all dates" text.
     */
    public final LinearLayout createSingleDateView(String caption) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(layoutParams);

        ImageView image = new ImageView(context);
        LinearLayout.LayoutParams imgLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imgLayout.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        image.setLayoutParams(imgLayout);
        image.setImageResource(R.drawable.ic_fposcalendar);
        image.setAdjustViewBounds(true);

        String htmlText = "<b>" + caption + "</b>";
        // Newlines become HTML breaks because Html.fromHtml ignores plain newlines; the label
        // still shows at most one line.
        htmlText = htmlText.replaceAll("\n","<br />");
        Spanned html = Html.fromHtml(htmlText);

        view.addView(image);
        view.addView(createSpacer());

        TextView label = new TextView(context);
        LinearLayout.LayoutParams labelLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        labelLayout.setMargins(10, 0, 10, 0);
        label.setLayoutParams(labelLayout);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setText(html);

        int px_Size = 12;
        // 12sp is both the start size and the upper bound of auto-sizing below, which shrinks the
        // text in 1sp steps down to 1sp to fit.
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP,px_Size);

        // API 26 and later have the auto-size method on TextView itself; older versions go through
        // TextViewCompat.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            label.setAutoSizeTextTypeUniformWithConfiguration(1, px_Size, 1, TypedValue.COMPLEX_UNIT_SP);
        } else {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(label,1, px_Size, 1, TypedValue.COMPLEX_UNIT_SP);
        }

        label.setTypeface(psCommon.INSTANCE.getTf_Normal());
        label.setTextColor(Color.BLACK);
        label.setLines(1);
        label.setMaxLines(1);

        view.addView(label);

        return view;
    }

    /**
     * Builds a two-line row: the localized "de" label with the bold start date, then the localized
     * "a" label with the bold end date, after the same icon and spacer as the single-date row.
     */
    public final LinearLayout createPeriodView(String stringFrom, String stringTo) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams viewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        viewLayout.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(viewLayout);

        ImageView image = new ImageView(context);
        LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageLayout.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        image.setLayoutParams(imageLayout);
        image.setImageResource(R.drawable.ic_fposcalendar);
        image.setAdjustViewBounds(true);

        String htmlTag = cComponentsCommon.INSTANCE.getMasterLanguageString("de") + ": <b>" + stringFrom + "</b>\n" +
                cComponentsCommon.INSTANCE.getMasterLanguageString("a") + ": <b>" + stringTo + "</b>";
        // The single newline becomes a break, giving the two lines the label allows.
        htmlTag = htmlTag.replaceAll("\n", "<br />");
        Spanned html = Html.fromHtml(htmlTag);
        String header, footer;

        header = cComponentsCommon.INSTANCE.getMasterLanguageString("de");
        footer = cComponentsCommon.INSTANCE.getMasterLanguageString("a");

        view.addView(image);
        view.addView(createSpacer());

        AppCompatTextView label = new AppCompatTextView(context);
        LinearLayout.LayoutParams labelLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        labelLayout.setMargins(10, 0, 10, 0);
        label.setLayoutParams(labelLayout);
        label.setGravity(Gravity.CENTER_VERTICAL);

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(label,1, 12, 1, TypedValue.COMPLEX_UNIT_SP);
        } else {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(label,1, 12, 1, TypedValue.COMPLEX_UNIT_SP);
        }

        label.setTypeface(psCommon.INSTANCE.getTf_Normal());
        label.setTextColor(Color.BLACK);
        label.setLines(2);
        label.setMaxLines(2);
        label.setText(html);
        view.addView(label);

        return view;
    }

    public pEnum.DateRangeModeEnum getDateRangeMode() {
        return mode;
    }

    /**
     * Returns the stored field, not the start of a range picked in the dialog.
     */
    public Date getFromDate() {
        return this.fromDate;
    }

    public Date getToDate() {
        return this.toDate;
    }

    /**
     * A null range leaves the current row in place. Each branch converts the stored date strings
     * to culture text through GetDateFromField and GetCultureTextFromDate.
     */
    public final void showDateRange(DateRange range) {
        if (range != null) {
            String strFromDate, strToDate;
            switch (range.getKind()) {
                // Day shows only the start date, since its end equals its start.
                case Day:
                    container.removeAllViews();
                    strFromDate = CommonFunctions.GetCultureTextFromDate(CommonFunctions.GetDateFromField(range.getFromDate()));
                    container.addView(createSingleDateView(strFromDate));
                    break;
                case Week:
                case Month:
                case Year:
                    container.removeAllViews();
                    strFromDate = CommonFunctions.GetCultureTextFromDate(CommonFunctions.GetDateFromField(range.getFromDate()));
                    strToDate = CommonFunctions.GetCultureTextFromDate(CommonFunctions.GetDateFromField(range.getToDate()));
                    container.addView(createPeriodView(strFromDate, strToDate));
                    break;
                case Customized:
                    // An indeterminate range shows the localized "all dates" text in place of any
                    // dates.
                    if (range.getIndeterminate()) {
                        container.removeAllViews();
                        container.addView(createSingleDateView(cComponentsCommon.INSTANCE.getMasterLanguageString("Todas_las_Fechas")));
                    } else {
                        container.removeAllViews();
                        strFromDate = CommonFunctions.GetCultureTextFromDate(CommonFunctions.GetDateFromField(range.getFromDate()));
                        strToDate = CommonFunctions.GetCultureTextFromDate(CommonFunctions.GetDateFromField(range.getToDate()));
                        container.addView(createPeriodView(strFromDate, strToDate));
                    }
                    break;
            }
        }
    }

    public final void openDateSelectionBox() {
        // Builds a bit mask of allowed pages; for example, with only Day and Month enabled it ends
        // as DAY | MONTH.
        int enabledPages = 0;

        if (page_Day_Enabled) enabledPages |= DateSelectionBox.DAY;
        if (page_Week_Enabled) enabledPages |= DateSelectionBox.WEEK;
        if (page_Month_Enabled) enabledPages |= DateSelectionBox.MONTH;
        if (page_Year_Enabled) enabledPages |= DateSelectionBox.YEAR;
        if (page_Period_Enabled) enabledPages |= DateSelectionBox.CUSTOM;
        if (page_All_Enabled) enabledPages |= DateSelectionBox.INDETERMINATE;

        // Autosize is kept on large displays unless they are landscape cash registers. A display
        // that is not 8-inch-plus and not portrait gets Ecr, and a landscape cash register always
        // gets Ecr.
        DateSelectionBox.DateSelectionBoxSize size = DateSelectionBox.DateSelectionBoxSize.Autosize;

        if (pBasics.isPlus8Inch()) {
            pBasics.isDisplayPortrait();
        }
        if ((!pBasics.isPlus8Inch()) || (pBasics.isLandscapeCashRegister())) {
            if (!pBasics.isDisplayPortrait()) {
                size = DateSelectionBox.DateSelectionBoxSize.Ecr;
            }
            if (pBasics.isLandscapeCashRegister()) size = DateSelectionBox.DateSelectionBoxSize.Ecr;
        }

        // The dialog needs an Activity: the context itself, then the base of a
        // ContextThemeWrapper, then a direct cast whose failure falls back to the base context of
        // the main application context.
        Activity mContext;

        if (context instanceof Activity) {
            mContext = (Activity) context;
        } else {
            if (context instanceof ContextThemeWrapper) {
                mContext = (Activity)((ContextThemeWrapper) context).getBaseContext();
            } else {
                try {
                    mContext = (Activity) context;
                } catch (Exception e) {
                    mContext = (Activity) ((Application) psCommon.INSTANCE.getContextMain()).getBaseContext();
                }
            }
        }

        // Opens non-modally on the current dateRange; only an Ok result replaces and redraws the
        // range, and any other result leaves it as it was.
        new DateSelectionBox(mContext, DateSelectionBox.DateSelectionBoxKind.Regular, dateRange, new DateSelectionBox.OnDialogResult() {
            @Override
            public boolean onResult(DateSelectionBox dialog, DateSelectionBox.DialogResult result, DateRange range) {
                if (result == DateSelectionBox.DialogResult.Ok) {
                    dateRange = range;
                    showDateRange(dateRange);
                }
                return true;
            }
        })
        .setColor(psCommon.currentPragma.getDateSelectionBoxColor())
        .setEnabledSelections(enabledPages)
        .setSize(size)
        .setMaxDP(650)
        .RunNoModal();
    }

    /**
     * Period and All both become Customized and differ only in the indeterminate flag. All still
     * copies both dates, so switching back to Period shows them again.
     */
    public final void syncRangeFromMode() {
        switch (mode) {
            case Day:
                dateRange.setKind(DateRangeKind.Day);
                // Day is the only kind flagged as single-date, and its end is the start date, so
                // GetValue covers that one day.
                dateRange.setIsSingleDate(true);
                // In Day mode toDate is not read; both ends come from fromDate.
                dateRange.setFromDate(pBasics.getStrDateFromDate(getFromDate()));
                dateRange.setToDate(pBasics.getStrDateFromDate(getFromDate()));
                break;
            case Month:
                dateRange.setKind(DateRangeKind.Month);
                dateRange.setIsSingleDate(false);
                dateRange.setFromDate(pBasics.getStrDateFromDate(getFromDate()));
                dateRange.setToDate(pBasics.getStrDateFromDate(getToDate()));
                break;
            case Week:
                dateRange.setKind(DateRangeKind.Week);
                dateRange.setIsSingleDate(false);
                dateRange.setFromDate(pBasics.getStrDateFromDate(getFromDate()));
                dateRange.setToDate(pBasics.getStrDateFromDate(getToDate()));
                break;
            case Year:
                dateRange.setKind(DateRangeKind.Year);
                dateRange.setIsSingleDate(false);
                dateRange.setFromDate(pBasics.getStrDateFromDate(getFromDate()));
                dateRange.setToDate(pBasics.getStrDateFromDate(getToDate()));
                break;
            // Only the Period and All branches set indeterminate. Day, Month, Week and Year keep
            // whatever value it had, but GetValue and showDateRange do not check it for those
            // kinds.
            case Period:
                dateRange.setKind(DateRangeKind.Customized);
                dateRange.setIsSingleDate(false);
                dateRange.setFromDate(pBasics.getStrDateFromDate(getFromDate()));
                dateRange.setToDate(pBasics.getStrDateFromDate(getToDate()));
                dateRange.setIndeterminate(false);
                break;
            case All:
                dateRange.setKind(DateRangeKind.Customized);
                dateRange.setIsSingleDate(false);
                dateRange.setFromDate(pBasics.getStrDateFromDate(getFromDate()));
                dateRange.setToDate(pBasics.getStrDateFromDate(getToDate()));
                dateRange.setIndeterminate(true);
                break;
        }
        showDateRange(dateRange);
    }

    /**
     * Each of these setters redraws at once, so setting mode, start and end one after another
     * redraws three times.
     */
    public void setDateRangeMode(pEnum.DateRangeModeEnum drme) {
        this.mode = drme;
        syncRangeFromMode();
    }

    public void setFromDate(Date date) {
        this.fromDate = date;
        syncRangeFromMode();
    }

    public void setToDate(Date date) {
        this.toDate = date;
        syncRangeFromMode();
    }

}
