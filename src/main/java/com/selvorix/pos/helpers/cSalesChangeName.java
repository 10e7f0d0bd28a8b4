/*
 * Shows a card for entering a name: an explanation label over a text edit using the DM_NOMBRE_60
 * domain, pre-filled from NombreActual. viewInitialized copies NombreActual into the "Ed" editor
 * built by createFields, and GetCurrentValue returns its text. OK calls the registered handler
 * with index 0 but returns true whatever the handler answers. Cancel returns true without calling
 * the handler.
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

public class cSalesChangeName extends fpGenericData {

    public cSalesChangeName(Object windowParent, Context context) {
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

        // The listener field is initialized before this constructor body runs, so it is already
        // built when registered here.
        setOnUnboundExitListener(TheCard_OnButtonClick);

        pageLayout = pEnum.PageLayout.Single_Not_Scroll;

        // Above 8 inches: under 9 inches half the height, otherwise height / 2.2 truncated, e.g.
        // 1200 / 2.2 = 545.45 gives 545. The width stays a third, and fullScreen is cleared only
        // here.
        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches<9) {
                this.setCardHeight(pBasics.getScreenHeight() / 2);
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            } else {
                this.setCardHeight((int)(pBasics.getScreenHeight() / 2.2));
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            }
            fullScreen = false;
        }

    }
    protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor editor) {
            // The handler's result is discarded, so a missing handler and a handler returning
            // false both end in true.
            if (pBasics.isEquals(editor.getEditorName(),"BTOK")) {
                OnSetValueButtonClick(0,null);
                return true;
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
        this.addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2,2,-1,-2,cCommon.getLanguageString(R.string.HELPER_CAMBIONOMBRE_EXPLANATION),null,"DM_NOMBRE_60",0);
        (getDataViewById("main")).EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");
        // Named "Ed" to match viewInitialized and GetCurrentValue.
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed", null,20,60,-1,66,"",null,"DM_NOMBRE_60",0);
    }

    @Override
    public void createActions() {
    }
    public fpEditor currentEditor;
    /**
     * Copied into the edit only in viewInitialized, so assign it before the view initializes.
     */
    public String NombreActual;

    public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler = null;

    /**
     * Gives the handler this card so it can read the typed name; returns false when no handler is
     * set.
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
