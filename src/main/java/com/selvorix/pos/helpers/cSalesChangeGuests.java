/*
 * Shows a card that asks for the number of guests: an explanation label above a numeric edit with
 * no decimals, pre-filled from ComensalesActuales. viewInitialized copies ComensalesActuales into
 * the "Ed" editor that createFields added to the "main" view, and GetCurrentValue reads it back as
 * a String. OK hands this card to the registered handler with index 0. Cancel returns without
 * calling the handler.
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

public class cSalesChangeGuests extends fpGenericData {

    public cSalesChangeGuests(Object windowParent,Context context) {
        super(null);

        dataTable = "tm_Familias";
        keyFields.add("Codigo");

        this.context = context;
        setWindowParent(windowParent);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        setHelpCaption("");
        setHelpMessage("");
        // The default size is a third of the screen each way, e.g. 400 pixels on a 1200-pixel-high
        // screen.
        setCardHeight(pBasics.getScreenHeight()/3);
        setCardWidth(pBasics.getScreenWidth()/3);

        // The listener field is initialized before this constructor body runs, so the value
        // registered here is already built.
        setOnUnboundExitListener(TheCard_OnButtonClick);

        pageLayout = pEnum.PageLayout.Single_Not_Scroll;

        // Above 8 inches the card grows: under 9 inches height / 1.5 truncated, e.g. 1200 / 1.5 =
        // 800; from 9 inches half the height, 600. The width stays a third, and fullScreen is
        // cleared only in this branch.
        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches<9) {
                this.setCardHeight((int)(pBasics.getScreenHeight() / 1.5));
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            } else {
                this.setCardHeight(pBasics.getScreenHeight() / 2);
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            }
            fullScreen = false;
        }

    }
    protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor editor) {
            // Returns the handler's answer, or false when no handler is set; Cancel returns true
            // without calling it.
            if (pBasics.isEquals(editor.getEditorName(),"BTOK")) {
                return OnSetValueButtonClick(0,null);
            }
            else if (pBasics.isEquals(editor.getEditorName(),"BTCANCEL"))
                return true;
            return false;
        }
    };

    @Override
    public void createToolBar() {
    }

    @SuppressWarnings({"ConstantConditions", "UnusedDeclaration"})
    public String GetCurrentValue() {
        String valor = "";
        fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed");

        // The value comes back as a String even though the domain is numeric, so the caller has to
        // parse it; a non-String value throws ClassCastException.
        valor = (String)editor.GetCurrentValue();

        return valor;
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
    public void createFields() {
        this.addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2,2,-1,-2,cCommon.getLanguageString(R.string.HELPER_COMENSALES_EXPLANATION),null,"DM_NOMBRE_60",0);
        (getDataViewById("main")).EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");
        // Named "Ed" to match viewInitialized and GetCurrentValue; it uses the DM_NUMERIC_0DEC
        // domain.
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed", null,20,60,-1,66,"",null,"DM_NUMERIC_0DEC",0);
    }

    @Override
    public void createActions() {
    }
    public fpEditor currentEditor;
    /**
     * Held as a String and copied into the editor only in viewInitialized, so set it before the
     * view initializes.
     */
    public String ComensalesActuales;

    public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler = null;

    /**
     * Hands this card to the handler so it can call GetCurrentValue; without a handler the result
     * is false.
     */
    public boolean OnSetValueButtonClick(int Index, ArrayList<String> ListaSuplementos) {
        if (onSetValueButtonClickHandler!=null)
            return this.onSetValueButtonClickHandler.ValueButtonClick(this,Index,ListaSuplementos);
        else
            return false;
    }

    public void setOnSetValueButtonClickHandler(aProductsHelper.OnSetValueButtonClickSuplementosHandler handler) {this.onSetValueButtonClickHandler = handler;}

    @Override
    public void viewInitialized() {
        fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed");
        editor.SetCurrentValue(ComensalesActuales);
    }

    @Override
    public void dataInitialized() { }
}
