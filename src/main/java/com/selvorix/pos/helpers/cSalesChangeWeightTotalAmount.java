/*
 * Shows a single-page card with an explanation label and one money field where the user enters a
 * total amount. The caller sets finalPrice and a handler before the view is built. viewInitialized
 * then copies the price into the field. Pressing BTOK passes control to the handler through
 * OnSetValueButtonClick, with this object as sender, index 0 and no values, so the handler reads
 * the typed amount back through GetCurrentValue.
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

public class cSalesChangeWeightTotalAmount extends fpGenericData{

    public fpEditor editor;

    public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

    /**
     * Amount placed in the editable field when the view is initialized. It is read only in
     * viewInitialized, so setting it afterwards has no effect on the field.
     */
    public double finalPrice;

    public cSalesChangeWeightTotalAmount(Object inWindowParent, Context inContext) {
        super(null);

        //region Establecemos el origen de datos principal
        dataTable = "tm_Familias";
        keyFields.add("Codigo");
        this.context = inContext;
        setWindowParent(inWindowParent);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        setHelpCaption("");
        setHelpMessage("");

        setCardHeight(pBasics.getScreenHeight() / 3);
        setCardWidth(pBasics.getScreenWidth() / 3);
        setOnUnboundExitListener(TheCard_OnButtonClick);

        pageLayout= pEnum.PageLayout.Single_Not_Scroll;

        // By default the card is a third of the screen in each direction. Larger screens get a
        // taller card and turn off full-screen mode. For a screen 1080 pixels high: 360 by
        // default, 540 below 9 inches, and (int)(1080 / 2.2) = 490 at 9 inches or more.
        if (pBasics.isPlus8Inch()){
            if (pBasics.screenInches<9) {
                setCardHeight(pBasics.getScreenHeight() / 2);
                setCardWidth(pBasics.getScreenWidth() / 3);
            }
            else {
                setCardHeight((int) (pBasics.getScreenHeight() / 2.2));
                setCardWidth(pBasics.getScreenWidth() / 3);
            }
            fullScreen = false;
        }



        //endregion
    }

    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor pEditor) {
            // Returns the handler's answer on BTOK, true on BTCANCEL and false for any other
            // editor name. With no handler set, BTOK also yields false.
            if (pBasics.isEquals(pEditor.getEditorName(), "BTOK")) {
                return OnSetValueButtonClick(0, null);
            }
            else
            if (pBasics.isEquals(pEditor.getEditorName(), "BTCANCEL")) {
                return true;
            }
            else
                return false;
        }
    };

    @Override
    public void createFields() {

        //region Main

        addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null,2, 2, -1, -2, cCommon.getLanguageString(R.string.HELPER_SCALE_SET_TOTAL), null, "DM_NOMBRE_60", 0);
        getDataViewById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed", null,20, 60, -1, 66, "", null, "DM_MONEY", 0);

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

        // String.valueOf renders the double in Java's default form, so 12.5 appears as "12.5" and
        // 3 as "3.0".
        getDataViewById("main").EditorCollectionFindByName("Ed").SetCurrentValue(String.valueOf(finalPrice));

    }

    @Override
    public void createFooterBar() {
    }

    public String GetCurrentValue(){

        return (String)  getDataViewById("main").EditorCollectionFindByName("Ed").GetCurrentValue();

    }

    /**
     * Null values are passed on as given; the handler gets this card as sender so it can query the
     * field itself.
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
