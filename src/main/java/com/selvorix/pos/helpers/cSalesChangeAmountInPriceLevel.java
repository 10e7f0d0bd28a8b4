/*
 * Shows a small card with one combo box for picking a price level, pre-filled from TarifaActual
 * and read back through GetCurrentValue. The caller sets TarifaActual and registers a handler.
 * When the view initializes, viewInitialized copies TarifaActual into the "Ed" editor that
 * createFields added to the "main" view. Pressing OK passes this card to the handler with index 0,
 * so the handler can call GetCurrentValue. Cancel returns without calling the handler.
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

public class cSalesChangeAmountInPriceLevel extends fpGenericData {
    /**
     * Read only in viewInitialized, so it must be assigned before the view initializes; later
     * changes never reach the combo box.
     */
    public String TarifaActual;
    public cSalesChangeAmountInPriceLevel(Object windowParent, Context context) {
        super(null);

        dataTable = "tm_Familias";
        keyFields.add("Codigo");

        this.context = context;

        setWindowParent(windowParent);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        setHelpCaption("");
        setHelpMessage("");
        // The default size is a third of the screen each way, e.g. 400 pixels high on a
        // 1200-pixel-high screen.
        setCardHeight(pBasics.getScreenHeight()/3);
        setCardWidth(pBasics.getScreenWidth()/3);

        // TheCard_OnButtonClick is a field initializer, and those run before this constructor
        // body, so the listener passed here is already built.
        setOnUnboundExitListener(TheCard_OnButtonClick);

        pageLayout = pEnum.PageLayout.Single_Not_Scroll;

        // Above 8 inches the card grows taller: under 9 inches it takes half the height, otherwise
        // height / 2.2 truncated, e.g. 1200 / 2.2 = 545.45 gives 545; fullScreen is cleared only
        // on these screens.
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
            // OK returns whatever the handler returns, or false when none is set; Cancel returns
            // true without touching the handler; any other editor returns false.
            if (pBasics.isEquals(editor.getEditorName(),"BTOK"))
                return OnSetValueButtonClick(0,null);
            else if (pBasics.isEquals(editor.getEditorName(),"BTCANCEL"))
                return true;
            return false;
        }
    };
    @Override
    public void createToolBar() {
    }

    @SuppressWarnings("ConstantConditions")
    public String GetCurrentValue() {
        String valor = "";
        fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed");

        // Throws ClassCastException if the editor holds a non-String value, and
        // NullPointerException if "Ed" has not been added to "main" yet.
        valor = (String)editor.GetCurrentValue();

        return valor;
    }
    @Override
    @SuppressWarnings("unchecked")
    public void viewInitialized() {
        fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Ed");

        editor.SetCurrentValue(TarifaActual);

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
        // The name "Ed" must match the lookups in GetCurrentValue and viewInitialized; the choices
        // come from the DM_TARIFAS_VENTA domain.
        this.addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed", null,20,60,-1,-2,cCommon.getLanguageString(R.string.Tarifa),null,"DM_TARIFAS_VENTA",0);
    }

    @Override
    public void createActions() {
    }
    public fpEditor currentEditor;

    /**
     * While this is null, OnSetValueButtonClick returns false, so OK yields false.
     */
    public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler = null;

    /**
     * Passes this card itself so the handler can read the selection; Index and the list are
     * forwarded unchanged.
     */
    public boolean OnSetValueButtonClick(int Index, ArrayList<String> ListaSuplementos) {
        if (onSetValueButtonClickHandler!=null)
            return this.onSetValueButtonClickHandler.ValueButtonClick(this,Index,ListaSuplementos);
        else
            return false;
    }

    public void setOnSetValueButtonClickHandler(aProductsHelper.OnSetValueButtonClickSuplementosHandler handler) {this.onSetValueButtonClickHandler = handler;}
    @Override
    public void dataInitialized() { }
}
