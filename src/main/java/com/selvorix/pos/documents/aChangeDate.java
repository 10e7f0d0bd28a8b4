/*
 * Small date-picking card with one date editor, "Ed". The caller sets FechaActual before the view
 * initializes, so the editor starts on that date. The OK button hands off to an optional external
 * handler. The constructor sizes the card from screen dimensions, and the empty overrides leave
 * out toolbars, actions, filters and data loading.
 */
package com.selvorix.pos.documents;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.cCommon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class aChangeDate extends fpGenericData {
    /**
     * Returns true for both BTOK and BTCANCEL and false for any other editor name. Only BTOK
     * reaches the value handler, with index 0 and no value list.
     */
    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor sender) {
            if (pBasics.isEquals(sender.getEditorName(), "BTOK")) {
                OnSetValueButtonClick(0,null);
                return true;
            } else if (pBasics.isEquals(sender.getEditorName(), "BTCANCEL")) {
                return true;
            }
            return false;
        }
    };
    public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;
    public fpEditor editor;
    public Date FechaActual;

    public Date GetCurrentValue() {
        // The editor's value is cast to Calendar and then converted to a Date. This relies on the
        // ComboDate editor holding a Calendar.
        return pBasics.CalendarToDate((Calendar) getDataViewById("main").EditorCollectionFindByName("Ed").GetCurrentValue());
    }

    /**
     * Delegates to the registered handler and passes this card so the handler can call
     * GetCurrentValue. It returns false when no handler is set.
     */
    public boolean OnSetValueButtonClick(int p,ArrayList<String> vals) {
        if (this.onSetValueButtonClickHandler != null) {
            return this.onSetValueButtonClickHandler.ValueButtonClick(this,p,vals);
        }
        return false;
    }

    @Override
    public void createFields() {
        addEditor("main", pEnum.EditorKindEnum.ComboDate, "Ed", null, 20, 60, -1, -2, cCommon.getLanguageString(R.string.Fecha), null, "DM_NOMBRE_60", 0);
    }

    @Override
    public void viewInitialized() {
        // FechaActual must be assigned before this runs, because it is converted to a Calendar for
        // the editor.
        getDataViewById("main").EditorCollectionFindByName("Ed").SetCurrentValue(pBasics.DateToCalendar(FechaActual));
    }

    @Override
    public void createToolBar() {
    }

    @Override
    public void createActions() {
    }

    @Override
    public void createDataConnection() {
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createFilterBar() {
    }

    @Override
    public void dataInitialized() {
    }

    public aChangeDate(Object vWindowParent, Context vContext) {
        super(null);
        this.dataTable = "tm_Familias";
        this.keyFields.add("Codigo");
        this.context = vContext;
        setWindowParent(vWindowParent);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        setHelpCaption("");
        setHelpMessage("");
        // Default size is one third of the screen on each axis, for example 400 by 640 on a 1200
        // by 1920 screen.
        setCardHeight(pBasics.getScreenHeight() / 3);
        setCardWidth(pBasics.getScreenWidth() / 3);
        setOnUnboundExitListener(this.TheCard_OnButtonClick);
        this.pageLayout = pEnum.PageLayout.Single_Not_Scroll;
        // On larger devices, screens under 9 inches get a taller card of height/2.5, for example
        // 1200/2.5 = 480 instead of 400. Width stays a third, and fullScreen is turned off only in
        // this branch.
        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches < 9) {
                setCardHeight((int) (((double) pBasics.getScreenHeight()) / 2.5d));
                setCardWidth(pBasics.getScreenWidth() / 3);
            } else {
                setCardHeight(pBasics.getScreenHeight() / 3);
                setCardWidth(pBasics.getScreenWidth() / 3);
            }
            this.fullScreen = Boolean.valueOf(false);
        }
    }

    /**
     * Replaces any handler set before. Passing null makes the OK button return false from
     * OnSetValueButtonClick.
     */
    public void setOnSetValueButtonClickHandler(aProductsHelper.OnSetValueButtonClickSuplementosHandler onValueButtonClickhandler) {
        this.onSetValueButtonClickHandler = onValueButtonClickhandler;
    }
}
