/*
 * Shows a card that collects a name and a number through two editors, with defaults set when the
 * view initializes. On BTOK the exit listener calls the registered handler through
 * OnSetValueButtonClick with this object as sender, index 0 and no values. The handler therefore
 * pulls the entered text back through GetCurrentName and GetCurrentNumber. BTCANCEL closes with
 * true and never calls the handler.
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

public class cSalesFicheRepas extends fpGenericData {

    public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

    public cSalesFicheRepas(Object inWindowParent, Context inContext) {
        super(null);

        //region Establecemos el origen de datos principal
        dataTable = "tm_Familias";
        keyFields.add("Codigo");
        this.context = inContext;
        setWindowParent(inWindowParent);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        setHelpCaption("");
        setHelpMessage("");

        // A third of the screen by default. On plus-8-inch screens the card is taller: for a
        // screen 1080 pixels high, (int)(1080 / 1.4) = 771 below 9 inches and (int)(1080 / 1.7) =
        // 635 at 9 inches or more.
        setCardHeight(pBasics.getScreenHeight() / 3);
        setCardWidth(pBasics.getScreenWidth() / 3);
        setOnUnboundExitListener(TheCard_OnButtonClick);

        pageLayout= pEnum.PageLayout.Single_Not_Scroll;

        if (pBasics.isPlus8Inch()){
            if (pBasics.screenInches<9) {
                setCardHeight((int) (pBasics.getScreenHeight() / 1.4));
                setCardWidth(pBasics.getScreenWidth() / 3);
            }
            else {
                setCardHeight((int) (pBasics.getScreenHeight() / 1.7));
                setCardWidth(pBasics.getScreenWidth() / 3);
            }
            fullScreen = false;
        }

        //endregion
    }

    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor pEditor) {
            // The result on BTOK comes straight from the handler, so with no handler registered
            // the button returns false.
            if (pBasics.isEquals(pEditor.getEditorName(), "BTOK")) {
                return OnSetValueButtonClick(0, null);
            } else if (pBasics.isEquals(pEditor.getEditorName(), "BTCANCEL")) {
                return true;
            } else
                return false;
        }
    };

    @Override
    public void createFields() {

        //region Main

        addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2, 2, -1, -2, cCommon.getLanguageString(R.string.HELPER_FICHE_REPAS_EXPLANATION), null, "DM_NOMBRE_60", 0);
        getDataViewById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Name", null, 20, 60, -1, 66, cCommon.getLanguageString(R.string.FICHE_REPAS_TEXT), null, "DM_NOMBRE_60", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Number", null, 20, 61, -1, 66, cCommon.getLanguageString(R.string.FICHE_REPAS_NUMBER), null, "DM_NUMERIC_0DEC", 0);

        //endregion
    }

    @Override
    public void dataInitialized() {
    }

    @Override
    public void createDataConnection() {
    }

    @Override
    public void createActions() {

    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createToolBar() {


    }

    @Override
    public void viewInitialized() {

        // Defaults are applied each time the view is initialized: the localized default text for
        // the name and "1" for the number.
        getDataViewById("main").EditorCollectionFindByName("Ed_Name").SetCurrentValue(cCommon.getLanguageString(R.string.FICHE_REPAS_DEFAULT_TEXT));
        getDataViewById("main").EditorCollectionFindByName("Ed_Number").SetCurrentValue("1");
    }

    @Override
    public void createFooterBar() {
    }

    /**
     * Both getters read the current editor text on demand and cast it to String. They are the
     * handler's only way to get the entered values, because BTOK passes none.
     */
    public String GetCurrentName() {
        return (String) getDataViewById("main").EditorCollectionFindByName("Ed_Name").GetCurrentValue();
    }

    public String GetCurrentNumber() {
        return (String) getDataViewById("main").EditorCollectionFindByName("Ed_Number").GetCurrentValue();
    }

    /**
     * Values are forwarded unchanged. The only caller in this class passes null.
     */
    public boolean OnSetValueButtonClick(int index, ArrayList<String> values) {
        if (onSetValueButtonClickHandler == null)
            return false;
        else
            return onSetValueButtonClickHandler.ValueButtonClick(this, index, values);
    }

    public void setOnSetValueButtonClickHandler(
            aProductsHelper.OnSetValueButtonClickSuplementosHandler handler) {
        this.onSetValueButtonClickHandler = handler;
    }
}
