/*
 * Builds a small card dialog with an explanatory label and a date range editor.
 * manuallyCreateComponents preloads the last 30 days and limits which pages the editor offers, and
 * GetCurrentValue reads the chosen range back from that editor. The OK button forwards to the
 * handler set through setOnSetValueButtonClickHandler.
 */
package com.selvorix.pos.helpers;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditDateRange;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.cCommon;

import java.util.ArrayList;

public class cBetweenDates extends fpGenericData {
    public cBetweenDates(Object windowParent, Context context) {
        super((Object)null);

        this.dataTable = "tm_Familias";
        this.keyFields.add("Codigo");
        this.context = context;
        this.setWindowParent(windowParent);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        this.setHelpCaption("");
        this.setHelpMessage("");
        // By default the card is a third of the screen in each direction; for a screen 1200 high,
        // the height is 400.
        this.setCardHeight(pBasics.getScreenHeight()/3);
        this.setCardWidth(pBasics.getScreenWidth()/3);
        this.setOnUnboundExitListener(TheCard_OnButtonClick);

        this.pageLayout = pEnum.PageLayout.Single_Not_Scroll;

        // When pBasics.isPlus8Inch is true, the card grows taller and is not full screen. Under
        // nine inches the height is half the screen (600 for 1200); otherwise it is the height
        // divided by 2.2 and truncated (545 for 1200).
        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches<9) {
                this.setCardHeight(pBasics.getScreenHeight()/2);
                this.setCardWidth(pBasics.getScreenWidth()/3);
            } else {
                this.setCardHeight((int) (pBasics.getScreenHeight()/2.2));
                this.setCardWidth(pBasics.getScreenWidth()/3);
            }
            this.fullScreen = false;
        }
    }

    public String NombreActual;
    public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

    public fpEditor editor = null;

    /**
     * Valid only after Ed_RangoFechas exists in the main view; it casts both the component and its
     * value, so that editor must be a date range.
     */
    public pDateRange GetCurrentValue() {
        fpEditor ed = this.getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas");
        fpGatewayEditDateRange componente = (fpGatewayEditDateRange) ed.getComponentReference();
        return (pDateRange)componente.GetValue();
    }

    /**
     * Returns false when no handler is set; otherwise it returns the handler's answer.
     */
    public boolean OnSetValueButtonClick(int employee, ArrayList<String> bindedFields) {
        if (this.onSetValueButtonClickHandler != null)
            return onSetValueButtonClickHandler.ValueButtonClick(this, employee, bindedFields);
        else
            return false;
    }

    /**
     * Returns true for OK and Cancel and false for any other editor. OK first calls the handler
     * with employee 0 and no bound fields, and the handler's result is ignored.
     */
    protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor ed) {
            if (pBasics.isEquals(ed.getEditorName(),"BTOK")) {
                OnSetValueButtonClick(0, null);
                return true;
            } else if (pBasics.isEquals(ed.getEditorName(),"BTCANCEL")) {
                return true;
            }

            return false;
        }
    };

    @Override
    public void createDataConnection() {
    }

    @Override
    public void dataInitialized() {
    }

    @Override
    public void createFields() {
        this.addEditor("main", pEnum.EditorKindEnum.Label,
                "Edd_Explanation",
                null,
                2,
                2,
                -1,-2,
                cCommon.getLanguageString(R.string.SEND_BETWEEN_DATES_RECEIPTS_DESCRIPTION),
                null,
                "DM_NOMBRE_60",0);
        this.getDataViewById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");

        // This editor's starting value comes from manuallyCreateComponents, not from the empty
        // default text here.
        this.addEditor("main", pEnum.EditorKindEnum.DateRange,
                "Ed_RangoFechas",
                null,
                20,
                71,
                210,
                50,
                "",
                null,
                "DM_NOMBRE_20",0);

    }

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createActions() {
    }

    @Override
    public void createToolBar() {
    }

    @Override
    public void manuallyCreateComponents() {
        // Starts on the last 30 days in Month mode; the All page is disabled, so only the month,
        // period and year pages stay available.
        pDateRange r = Last30DaysHelper.getLast30DaysRange();
        fpGatewayEditDateRange componente = (fpGatewayEditDateRange) this.getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        componente.setFromDate(r.FromDate);
        componente.setToDate(r.ToDate);
        componente.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
        componente.setPage_All_Enabled(false);
        componente.setPage_Month_Enabled(true);
        componente.setPage_Period_Enabled(true);
        componente.setPage_Year_Enabled(true);

    }

    @Override
    public void viewInitialized() {
    }

    public void setOnSetValueButtonClickHandler(aProductsHelper.OnSetValueButtonClickSuplementosHandler listener) {
        this.onSetValueButtonClickHandler = listener;
    }
}
