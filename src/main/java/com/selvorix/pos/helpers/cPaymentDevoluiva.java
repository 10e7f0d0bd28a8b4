/*
 * Shows a small card with a single text editor, "Ed", in the "main" data view, and passes its OK
 * and cancel buttons to a handler that the caller installs. The constructor sizes the card from
 * the screen dimensions and registers a listener that turns the BTOK and BTCANCEL editors into
 * button codes 0 and 1. CodigoActual is copied into the editor only in viewInitialized, so callers
 * must set it before the view is initialized. SetCodigoActual writes to the editor and
 * GetCurrentValue reads it back.
 */
package com.selvorix.pos.helpers;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.cCommon;

import java.util.ArrayList;

public class cPaymentDevoluiva extends fpGenericData {

    /**
     * Returns true only for the two button editors, so any other editor is left unhandled; the
     * handler's own result is discarded here.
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

    public cPaymentDevoluiva(Object inner, Context context) {
        super(null);
        dataTable = "tm_Familias";
        keyFields.add("Codigo");
        this.context = context;
        this.setWindowParent(inner);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        this.setHelpCaption("");
        this.setHelpMessage("");
        // By default the card is a third of the screen, e.g. a 1920x1200 screen gives a 640-wide,
        // 400-high card.
        this.setCardHeight(pBasics.getScreenHeight() / 3);
        this.setCardWidth(pBasics.getScreenWidth() / 3);
        this.setOnUnboundExitListener(TheCard_OnButtonClick);
        this.pageLayout = pEnum.PageLayout.Single_Not_Scroll;
        // When isPlus8Inch holds and the screen is under 9 inches, the height becomes the screen
        // height divided by 2.5 and truncated, e.g. 1200 gives 480. Both branches clear
        // fullScreen.
        if (pBasics.isPlus8Inch() ) {
            if (pBasics.screenInches < 9.0)
            {
                this.setCardHeight((int) ( pBasics.getScreenHeight()  / 2.5));
                this.setCardWidth(pBasics.getScreenWidth()  / 3);
            }
            else
            {
                this.setCardHeight(pBasics.getScreenHeight() / 3);
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            }
            fullScreen = false;
        }
    }

    /**
     * Read only by viewInitialized, so changing it afterwards does not update the editor.
     */
    public String CodigoActual;

    public fpEditor customerEditor;

    /**
     * The cast throws if the editor holds a non-String value.
     */
    public String GetCurrentValue() {
        String toReturn = null;
        fpEditor e = this.getDataViewById("main").EditorCollectionFindByName("Ed");
        toReturn = (String)e.GetCurrentValue();
        return toReturn;
    }

    public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

    /**
     * The listener always passes a null NewValue. The method returns false when no handler is
     * installed.
     */
    public boolean OnSetValueButtonClick(int ButtonCode, ArrayList<String> NewValue) {
        boolean toReturn = false;
        if (onSetValueButtonClickHandler!=null) toReturn = onSetValueButtonClickHandler.ValueButtonClick(this,ButtonCode,NewValue);
        return toReturn;
    }

    public void setOnSetValueButtonClickHandler(aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler) {
        this.onSetValueButtonClickHandler = onSetValueButtonClickHandler;
    }

    public void SetCodigoActual(String TicketNumber) {
        fpEditor e = this.getDataViewById("main").EditorCollectionFindByName("Ed");
        e.SetCurrentValue(TicketNumber);
    }

    @Override
    public void createDataConnection() {
    }

    @Override
    public void createFields() {
        // The name "Ed" must match the lookups in GetCurrentValue, SetCodigoActual and
        // viewInitialized.
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, cCommon.getLanguageString(R.string.devoluiva_customer), null, "DM_NOMBRE_60", 0);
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
        fpEditor e = this.getDataViewById("main").EditorCollectionFindByName("Ed");
        // A null CodigoActual is passed to the editor unchanged.
        e.SetCurrentValue(CodigoActual);
    }

    @Override
    public void dataInitialized() {
    }
}
