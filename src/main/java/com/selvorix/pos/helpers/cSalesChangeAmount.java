/*
 * A small popup for changing an amount. It shows an explanation label and a money field prefilled
 * from PrecioActual. EnTarifa chooses which explanation text is shown, either the tariff-change
 * text or the plain amount-change text. Pressing OK hands the card to the registered
 * aProductsHelper.OnSetValueButtonClickSuplementosHandler, and the handler's answer becomes the
 * result of the button press. The caller reads the entered text through GetCurrentValue, usually
 * from inside that handler.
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

public class cSalesChangeAmount extends fpGenericData {
    public fpEditor editor;

    public double PrecioActual;
    public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;
    /**
     * Read only in createFields, so it must be set before the fields are built. Changing it later
     * does not switch the label.
     */
    public boolean EnTarifa = false;

    /**
     * Sizing follows the same rules as the password card: a third of the screen, or half /
     * height/2.2 in height on screens over 8 inches.
     */
    public cSalesChangeAmount(Object parentWindow, Context context) {
        super(null);
        dataTable = "tm_Familias";
        keyFields.add("Codigo");
        this.context = context;
        setWindowParent(parentWindow);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        setHelpCaption("");
        setHelpMessage("");
        
        setCardHeight(pBasics.getScreenHeight()/3);
        setCardWidth(pBasics.getScreenWidth()/3);
        setOnUnboundExitListener(TheCard_OnButtonClick);
        pageLayout = pEnum.PageLayout.Single_Not_Scroll;

        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches<9.0) {
                setCardHeight(pBasics.getScreenHeight()/2);
                setCardWidth(pBasics.getScreenWidth()/3);
            } else {
                setCardHeight((int)((double)pBasics.getScreenHeight()/2.2));
                setCardWidth(pBasics.getScreenWidth()/3);
            }
            fullScreen = false;
        }

    }

    @Override
    public void createDataConnection() {

    }

    @Override
    public void createActions() {

    }

    @Override
    public void createFields() {
        // The edit field gets this empty caption, so only the explanation label describes what to
        // type.
        String ex = "";
        if (EnTarifa) {
            addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2, 2, -1, -2, cCommon.getLanguageString(R.string.HELPER_CAMBIOIMPORTETARIFA_EXPLANATION), null, "DM_NOMBRE_60", 0);
        } else {
            addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2, 2, -1, -2, cCommon.getLanguageString(R.string.HELPER_CAMBIOIMPORTE_EXPLANATION), null, "DM_NOMBRE_60", 0);
        }
        // Both label variants share the name "Edd_Explanation", so this styling applies whichever
        // text was chosen.
        getDataViewById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, ex, null, "DM_MONEY", 0);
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
    public void dataInitialized() {

    }

    @Override
    public void viewInitialized() {
        // The double is turned into text with String.valueOf, so 12.5 shows "12.5" and 3 shows
        // "3.0".
        getDataViewById("main").EditorCollectionFindByName("Ed").SetCurrentValue(String.valueOf(this.PrecioActual));
    }

    public String GetCurrentValue() {
        // Returns the field's text as typed. Parsing it into a number is left to the caller.
        return (String) getDataViewById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
    }

    protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor e) {
            if (pBasics.isEquals(e.getEditorName(),"BTOK")) {
                // Unlike Cancel, OK returns the handler's answer. When no handler is set, the
                // answer is false.
                return OnSetValueButtonClick(0, null);
            } else if (pBasics.isEquals(e.getEditorName(),"BTCANCEL")) {
                return true;
            }
            return false;
        }
    };

    public void setOnSetValueButtonClickHandler(aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler) {
        this.onSetValueButtonClickHandler = onSetValueButtonClickHandler;
    }

    /**
     * This card is passed as the event receiver so the handler can read GetCurrentValue from it.
     * The tag and list are passed through unchanged.
     */
    public boolean OnSetValueButtonClick(int tag, ArrayList<String> listboxdevalues) {
        if (this.onSetValueButtonClickHandler!=null) {
            return this.onSetValueButtonClickHandler.ValueButtonClick(this,tag, listboxdevalues);
        }

        return false;
    }

}
