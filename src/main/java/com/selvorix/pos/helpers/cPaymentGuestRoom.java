/*
 * Shows a small card with one text editor, "Ed_Habitacion", in the "main" data view, and routes
 * its OK and cancel buttons to a handler that the caller installs. The constructor sizes the card
 * from the screen and registers a listener that maps the BTOK editor to button code 0 and BTCANCEL
 * to 1. The handler receives this card, so it can call GetCurrentValue to read the entered text.
 */
package com.selvorix.pos.helpers;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.sdTicketPayment;

import java.util.ArrayList;

public class cPaymentGuestRoom extends fpGenericData {
    public double ammount = 0;
    public double tip = 0;
    public sdTicketPayment TPA;
    /**
     * Returns true only when the editor is BTOK or BTCANCEL. The handler's result is not returned
     * from this listener.
     */
    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor editor) {
            if (pBasics.isEquals(editor.getEditorName(), "BTOK")) {
                OnSetValueButtonClick(0, null);
                return true;
            } else if (pBasics.isEquals(editor.getEditorName(), "BTCANCEL")) {
                OnSetValueButtonClick(1, null);
                return true;
            }
            return false;
        }
    };

    public cPaymentGuestRoom(Object inner, Context context) {
        super(null);
        dataTable = "tm_Familias";
        keyFields.add("Codigo");
        this.context = context;
        this.setWindowParent(inner);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        this.setHelpCaption("");
        this.setHelpMessage("");
        // By default the card is a third of the screen in each dimension, e.g. 400 high on a
        // 1200-pixel-high screen.
        this.setCardHeight(pBasics.getScreenHeight() / 3);
        this.setCardWidth(pBasics.getScreenWidth() / 3);
        this.setOnUnboundExitListener(TheCard_OnButtonClick);
        this.pageLayout = pEnum.PageLayout.Single_Not_Scroll;
        if (pBasics.isPlus8Inch()) {
            // Both branches set the same size, half the screen height and a third of its width,
            // e.g. 600 by 640 on a 1920x1200 screen.
            if (pBasics.screenInches < 9.0) {
                this.setCardHeight(pBasics.getScreenHeight() / 2);
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            } else {
                this.setCardHeight(pBasics.getScreenHeight() / 2);
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            }
            fullScreen = false;
        }
    }

    public fpEditor roomEditor;

    public String GetCurrentValue() {
        String toReturn = null;
        fpEditor e = this.getDataViewById("main").EditorCollectionFindByName("Ed_Habitacion");
        // Throws ClassCastException if the editor's value is not a String.
        toReturn = (String) e.GetCurrentValue();
        return toReturn;
    }

    public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

    /**
     * Code 0 comes from BTOK and code 1 from BTCANCEL. The method returns false when no handler
     * has been set.
     */
    public boolean OnSetValueButtonClick(int ButtonCode, ArrayList<String> NewValue) {
        boolean toReturn = false;
        if (onSetValueButtonClickHandler != null)
            toReturn = onSetValueButtonClickHandler.ValueButtonClick(this, ButtonCode, NewValue);
        return toReturn;
    }

    public void setOnSetValueButtonClickHandler(aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler) {
        this.onSetValueButtonClickHandler = onSetValueButtonClickHandler;
    }

    @Override
    public void createDataConnection() {
    }

    @Override
    public void createFields() {
        // "Ed_Habitacion" must stay in step with the lookup in GetCurrentValue. The caption is
        // looked up by its key through cCommon.
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Habitacion", null, 20, 80, -1, 66, cCommon.getLanguageString("NUMERO_HABITACION"), null, "DM_CODIGO_50", false,0);
    }

    @Override
    public void createToolBar() {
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
    public void viewInitialized() {
    }

    @Override
    public void dataInitialized() {
    }
}
