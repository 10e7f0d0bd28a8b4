/*
 * Shows a card for linking a customer to an identity card code, with a customer combo box and a
 * free-text code field. The code field can be typed into or filled from outside through
 * DataReceived. On BTOK the listener reads both editors into a cSalesCreateIdentityCardData and
 * forwards it to the registered OnSetValueButtonClickHandler with index 0. GetCurrentValue gives
 * callers the same snapshot at any other time. Both the listener and GetCurrentValue read editors
 * on the "main" view, so they assume createFields has already added them.
 */
package com.selvorix.pos.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class cSalesCreateIdentityCard extends fpGenericData{

    public OnSetValueButtonClickHandler onSetValueButtonClickHandler;

    public cSalesCreateIdentityCard(Object inWindowParent , Context inContext) {
        super(null);

        //region Establecemos el origen de datos principal
        dataTable = "tm_Familias";
        keyFields.add("Codigo");
        this.context = inContext;
        setWindowParent(inWindowParent);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        setHelpCaption("");
        setHelpMessage("");

        // Height is half the screen by default and also below 9 inches. At 9 inches or more it
        // becomes (int)(height / 1.5); for example, 1080 gives 720. Width stays a third of the
        // screen.
        setCardHeight(pBasics.getScreenHeight() / 2);
        setCardWidth(pBasics.getScreenWidth() / 3);
        setOnUnboundExitListener(TheCard_OnButtonClick);

        pageLayout= pEnum.PageLayout.Single_Not_Scroll;

        if (pBasics.isPlus8Inch()){
            if (pBasics.screenInches<9) {
                setCardHeight(pBasics.getScreenHeight() / 2);
                setCardWidth(pBasics.getScreenWidth() / 3);
            }
            else {
                setCardHeight((int) (pBasics.getScreenHeight() / 1.5));
                setCardWidth(pBasics.getScreenWidth() / 3);
            }
            fullScreen = false;
        }



        //endregion
    }

    /**
     * Callback receiving the card as sender, the button index and the collected customer and card
     * code.
     */
    public interface OnSetValueButtonClickHandler {
        Boolean ValueButtonClick(Object sender, int index, cSalesCreateIdentityCardData data);
    }

    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor pEditor) {
            // A new data object is built on every BTOK press, so later edits in the card do not
            // change a value the handler already received.
            if (pBasics.isEquals(pEditor.getEditorName(), "BTOK")) {

                cSalesCreateIdentityCardData data = new cSalesCreateIdentityCardData();

                data.customerCode = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Customer").GetCurrentValue();
                data.identityCardCode = (String) getDataViewById("main").EditorCollectionFindByName("Ed_IdentityCardCode").GetCurrentValue();

                // The handler's result is ignored, so BTOK reports true whether or not a handler
                // is set or accepts the data.
                OnSetValueButtonClick(0, data);
                return true;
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

        addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null,2, 2, -1, -2, cCommon.getLanguageString(R.string.HELPER_CREATE_IDENTITY_CARD), null, "DM_NOMBRE_60", 0);
        getDataViewById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");

        addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Customer", null,20, 60, -1, 66, cCommon.getLanguageString(R.string.SelectCustomer), null, "DM_CLIENTES", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_IdentityCardCode", null,20, 65, -1, 66, cCommon.getLanguageString(R.string.IdentityCardCode), null, "DM_NOMBRE_60",0);

        getDataViewById("main").EditorCollectionFindByName("Ed_Customer").setValueMandatory(false);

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

    }

    @Override
    public void createFooterBar() {
    }

    /**
     * Lets code running on any thread fill the card-code field. The update is posted to the main
     * looper's queue, so it runs later on the UI thread rather than immediately. The code is
     * copied into a final local so the anonymous Runnable can capture it.
     */
    public void DataReceived(String code){

        final String _code =  code;

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                getDataViewById("main").EditorCollectionFindByName("Ed_IdentityCardCode").SetCurrentValue(_code);

            }
        });


    }

    /**
     * Builds a fresh snapshot of both editors on each call, reading the same two fields as the
     * BTOK branch. The values are cast to String.
     */
    public cSalesCreateIdentityCardData GetCurrentValue(){

        cSalesCreateIdentityCardData data = new cSalesCreateIdentityCardData();
        data.customerCode = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Customer").GetCurrentValue();
        data.identityCardCode = (String) getDataViewById("main").EditorCollectionFindByName("Ed_IdentityCardCode").GetCurrentValue();

        return data;

    }

    public boolean OnSetValueButtonClick(int index, cSalesCreateIdentityCardData values) {
        if (onSetValueButtonClickHandler == null)
            return false;
        else
            return onSetValueButtonClickHandler.ValueButtonClick(this, index, values);
    }

    public void setOnSetValueButtonClickHandler(
            OnSetValueButtonClickHandler handler) {
        this.onSetValueButtonClickHandler = handler;
    }

    /**
     * Plain holder for the two values collected by the card, passed to the handler and returned by
     * GetCurrentValue.
     */
    public static class cSalesCreateIdentityCardData {
        public String customerCode;
        public String identityCardCode;
    }

}
