/*
 * Wraps an fpEditDateRange and stores which of its five pages (all, period, year, month, day) are
 * enabled, all true by default. setTabs copies those five flags onto the component's public fields
 * and does nothing before the component exists. CreateVisualComponent does not call setTabs, so
 * the flags reach the control only when setTabs is called after creation. The date and mode
 * accessors forward to the component, returning null or doing nothing while it is missing.
 */
package com.selvorix.base.gateway;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpEditDateRange;

import java.util.Date;

public class fpGatewayEditDateRange extends fpGatewayEditBaseControl {

    /**
     * These setters only store the flag; setTabs pushes all five at once.
     */
    public void setPage_All_Enabled(boolean pageAllEnabled) {
        this.pageAllEnabled = pageAllEnabled;
    }

    public void setPage_Day_Enabled(boolean pageDayEnabled) {
        this.pageDayEnabled = pageDayEnabled;
    }

    public void setPage_Month_Enabled(boolean pageMonthEnabled) {
        this.pageMonthEnabled = pageMonthEnabled;
    }

    public void setPage_Period_Enabled(boolean pagePeriodEnabled) {
        this.pagePeriodEnabled = pagePeriodEnabled;
    }

    public void setPage_Year_Enabled(boolean pageYearEnabled) {
        this.pageYearEnabled = pageYearEnabled;
    }

    /**
     * Each starts true, so every page is on unless turned off.
     */
    public boolean pageAllEnabled = true;
    public boolean pagePeriodEnabled = true;
    public boolean pageYearEnabled = true;
    public boolean pageMonthEnabled = true;
    public boolean pageDayEnabled = true;

    public boolean isPage_All_Enabled() { return pageAllEnabled; }
    public boolean isPage_Period_Enabled() { return pagePeriodEnabled; }
    public boolean isPage_Year_Enabled() { return pageYearEnabled; }
    public boolean isPage_Month_Enabled() { return pageMonthEnabled; }
    public boolean isPage_Day_Enabled() { return pageDayEnabled; }

    public void setTabs() {
        if (getComponent() != null) {
            ((fpEditDateRange) getComponent()).page_All_Enabled = pageAllEnabled;
            ((fpEditDateRange) getComponent()).page_Day_Enabled = pageDayEnabled;
            ((fpEditDateRange) getComponent()).page_Month_Enabled = pageMonthEnabled;
            ((fpEditDateRange) getComponent()).page_Period_Enabled = pagePeriodEnabled;
            ((fpEditDateRange) getComponent()).page_Year_Enabled = pageYearEnabled;
        }
    }

    public void Dispose() { super.Dispose(); }

    /**
     * Editor values are read before the component is built because the fpEditDateRange constructor
     * takes width and height; SetCommonProperties repeats the same copy afterwards. Without an
     * editor, the constructor gets the stored width and height, which are WRAP_CONTENT unless set.
     */
    public void CreateVisualComponent() {
        if (getEditor() != null) SetValuesFromEditor();
        setComponent(new fpEditDateRange(getContext(), getWidth(), getHeight()));

        AssignEvents();
        SetCommonProperties();

        ((fpEditDateRange)getComponent()).CreateVisualComponent();
    }

    /**
     * Returns null both when no component exists and when the component itself returns null, so a
     * caller cannot tell the two cases apart.
     */
    public Date getFromDate() {
        if (getComponent() != null)
            return ((fpEditDateRange)getComponent()).getFromDate();
        else
            return null;
    }
    public Date getToDate() {
        if (getComponent() != null)
            return ((fpEditDateRange)getComponent()).getToDate();
        else
            return null;
    }
    public pEnum.DateRangeModeEnum getDateRangeMode() {
        if (getComponent() != null)
            return ((fpEditDateRange)getComponent()).getDateRangeMode();
        else
            return null;
    }

    /**
     * Dropped when called before CreateVisualComponent; the date is not kept for later.
     */
    public void setFromDate(Date pDate) {
        if (getComponent() != null) {
            ((fpEditDateRange) getComponent()).setFromDate(pDate);
        }
    }
    public void setToDate(Date pDate) {
        if (getComponent() != null) {
            ((fpEditDateRange)getComponent()).setToDate(pDate);
        }
    }
    public void setDateRangeMode(pEnum.DateRangeModeEnum pMode) {
        if (getComponent() != null) {
            ((fpEditDateRange)getComponent()).setDateRangeMode(pMode);
        }
    }
}
