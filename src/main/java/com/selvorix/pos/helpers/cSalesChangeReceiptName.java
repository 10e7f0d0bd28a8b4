/*
 * Shows a card for entering a receipt name, with an explanation label over a DM_NOMBRE_60 text
 * edit pre-filled from NombreActual. Both buttons reach the registered handler: OK with index 0
 * and Cancel with index 1. The handler decides what each means and can read the text through
 * GetCurrentValue. Both buttons return true whatever the handler answers. viewInitialized copies
 * NombreActual into the "Ed" editor that createFields added.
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

public class cSalesChangeReceiptName extends fpGenericData {
    public cSalesChangeReceiptName(Object windowParent, Context context) {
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
        setCardHeight(pBasics.getScreenHeight() / 3);
        setCardWidth(pBasics.getScreenWidth() / 3);

        // The listener field is initialized before this body runs, so a built listener is
        // registered.
        setOnUnboundExitListener(TheCard_OnButtonClick);

        pageLayout = pEnum.PageLayout.Single_Not_Scroll;

        // Above 8 inches: under 9 inches height / 1.8 truncated, e.g. 1200 / 1.8 = 666.67 gives
        // 666; from 9 inches half the height, 600. The width stays a third, and fullScreen is
        // cleared only here.
        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches < 9) {
                this.setCardHeight((int) (pBasics.getScreenHeight() / 1.8));
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            } else {
                this.setCardHeight((int) (pBasics.getScreenHeight() / 2.0));
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            }
            fullScreen = false;
        }

    }
    public boolean Mandatory = false;
    protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor editor) {
            // The handler's answer is ignored; the button always reports true.
            if (pBasics.isEquals(editor.getEditorName(),"BTOK")) {
                OnSetValueButtonClick(0,null);
                return true;
            }
            else if (pBasics.isEquals(editor.getEditorName(),"BTCANCEL")) {
                OnSetValueButtonClick(1,null);
                return true;
            }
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

        // Throws ClassCastException on a non-String value, and NullPointerException if "Ed" is not
        // in "main" yet.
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
        this.addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2,2,-1,-2,cCommon.getLanguageString(R.string.HELPER_CAMBIONOMBRETICKET_EXPLANATION),null,"DM_NOMBRE_60",0);
        (getDataViewById("main")).EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed", null,20,60,-1,66,"",null,"DM_NOMBRE_60",0);
    }

    @Override
    public void createActions() {
    }
    public fpEditor currentEditor;
    /**
     * Read only in viewInitialized, so assign it before the view initializes.
     */
    public String NombreActual;

    public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler = null;

    /**
     * Passes this card so the handler can read the name; returns false when no handler is set.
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
        editor.SetCurrentValue(NombreActual);
    }

    @Override
    public void dataInitialized() { }
}
