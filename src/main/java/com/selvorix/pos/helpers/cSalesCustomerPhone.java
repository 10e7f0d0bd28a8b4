/*
 * Shows a card with an explanation label and one text field for entering a customer phone number.
 * The field is prefilled from CurrentCustomerPhone. The exit listener reports the outcome to an
 * ISalesCustomerPhone handler with an index. On BTOK it passes index 0 and the field's text. On
 * BTCANCEL it passes index 1 and null, so the caller can tell a confirmed number from a
 * cancellation.
 */
package com.selvorix.pos.helpers;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class cSalesCustomerPhone extends fpGenericData{

    public fpEditor editor;

    public ISalesCustomerPhone onSetValueButtonClickHandler;
    public boolean Mandatory = false;

    public cSalesCustomerPhone(Object inWindowParent , Context inContext) {
        super(null);

        //region Establecemos el origen de datos principal
        dataTable = "tm_Familias";
        keyFields.add("Codigo");
        this.context = inContext;
        setWindowParent(inWindowParent);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        setHelpCaption("");
        setHelpMessage("");

        // A third of the screen by default. Plus-8-inch screens get a taller card: (int)(1080 /
        // 1.8) = 600 below 9 inches and 540 at 9 inches or more, for a screen 1080 pixels high.
        setCardHeight(pBasics.getScreenHeight() / 3);
        setCardWidth(pBasics.getScreenWidth() / 3);
        setOnUnboundExitListener(TheCard_OnButtonClick);

        pageLayout= pEnum.PageLayout.Single_Not_Scroll;

        if (pBasics.isPlus8Inch()){
            if (pBasics.screenInches<9) {
                setCardHeight((int) (pBasics.getScreenHeight() / 1.8));
                setCardWidth(pBasics.getScreenWidth() / 3);
            }
            else {
                setCardHeight(pBasics.getScreenHeight() / 2);
                setCardWidth(pBasics.getScreenWidth() / 3);
            }
            fullScreen = false;
        }


        //endregion
    }

    /**
     * Unlike the other helpers' handlers, this callback receives no sender, only the index and the
     * phone text.
     */
    public interface ISalesCustomerPhone {
        boolean ValueButtonClick(int index, String value);
    }

    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor pEditor) {
            // BTOK returns the handler's answer, which is false when no handler is set. BTCANCEL
            // ignores the handler's answer and always returns true.
            if (pBasics.isEquals(pEditor.getEditorName(), "BTOK")) {
                return OnSetValueButtonClick(0, GetCurrentValue());
            }
            else
            if (pBasics.isEquals(pEditor.getEditorName(), "BTCANCEL")) {
                OnSetValueButtonClick(1, null);
                return true;
            }
            else
                return false;
        }
    };

    @Override
    public void createFields() {

        //region Main

        addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null,2, 2, -1, -2, cCommon.getLanguageString(R.string.enter_customer_phone_number_pos), null, "DM_NOMBRE_60", 0);
        getDataViewById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed", null,20, 60, -1, 66, "", null, "DM_NOMBRE_60", 0);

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

    /**
     * Value placed in the field by viewInitialized. It must be assigned before the view is
     * initialized for the prefill to appear.
     */
    public String CurrentCustomerPhone;
    @Override
    public void viewInitialized() {

        getDataViewById("main").EditorCollectionFindByName("Ed").SetCurrentValue(CurrentCustomerPhone);

    }

    @Override
    public void createFooterBar() {
    }

    public String GetCurrentValue(){

        return (String)  getDataViewById("main").EditorCollectionFindByName("Ed").GetCurrentValue();

    }

    public boolean OnSetValueButtonClick(int index, String values) {
        if (onSetValueButtonClickHandler == null)
            return false;
        else
            return onSetValueButtonClickHandler.ValueButtonClick(index, values);
    }

    public void setOnSetValueButtonClickHandler(
            ISalesCustomerPhone handler) {
        this.onSetValueButtonClickHandler = handler;
    }
}
