/*
 * Shows a dialog card with four free-text editors. Their starting values come from Param1 to
 * Param4, and their edited values are read back through GetParam1Value to GetParam4Value. A caller
 * sets the Param fields and the click handler before the view is initialized. viewInitialized then
 * copies the fields into the editors that createFields added under matching names. Pressing OK
 * hands this card to the registered handler, and the handler's return value becomes the button
 * listener's result; Cancel returns true without calling the handler.
 */
package com.selvorix.pos.helpers;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.cCommon;

import java.util.ArrayList;

public class cSalesGermanWork extends fpGenericData {
    public fpEditor editor;
    /**
     * Starting texts for the four editors. They are read only in viewInitialized, so they must be
     * set before it runs, and user edits stay in the editors rather than being written back here.
     */
    public String Param1 = "";
    public String Param2 = "";
    public String Param3 = "";
    public String Param4 = "";

    public cSalesGermanWork(Object theParent, Context context){
        super(null);

        this.dataTable="tm_Familias";
        this.keyFields.add("Codigo");

        this.context = context;
        this.setWindowParent(theParent);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        this.setHelpCaption("");
        this.setHelpMessage("");

        // Default card size is half the screen in each direction; screens over eight inches
        // override the width below.
        this.setCardHeight(pBasics.getScreenHeight()/2);
        this.setCardWidth(pBasics.getScreenWidth()/2);

        this.setOnUnboundExitListener(TheCard_OnButtonClick);

        this.pageLayout = pEnum.PageLayout.Single;

        // Both branches of the inch check set the same size: half the height, and the width
        // divided by 1.4 and truncated, e.g. a 1920-pixel-wide screen gives (int)(1920/1.4) =
        // 1371.
        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches < 9) {
                this.setCardHeight(pBasics.getScreenHeight() / 2);
                this.setCardWidth((int) (pBasics.getScreenWidth() / 1.4));
            } else {
                this.setCardHeight(pBasics.getScreenHeight() / 2);
                this.setCardWidth((int) (pBasics.getScreenWidth() / 1.4));
            }
            this.fullScreen = false;
        }
    }

    public void createActions() {
    }
    public void createDataConnection() {
    }

    /**
     * Decides what an unbound button press returns, based only on the editor name of the pressed
     * button.
     */
    protected OnUnboundExitListener TheCard_OnButtonClick =  new OnUnboundExitListener() {
        public Boolean listener(fpEditor sender) {
            Boolean result = false;

            // OK passes secondary button 0 and no extra data and returns whatever the handler
            // returns, which is false when no handler is registered.
            if (pBasics.isEquals(sender.getEditorName(),"BTOK")) {
                return OnSetValueButtonClick(0, null);
            }
            else {
                // Cancel returns true without notifying the handler; any other editor name falls
                // through to false.
                if (pBasics.isEquals(sender.getEditorName(), "BTCANCEL")) {
                    return true;
                }
            }
            return result;
        }
    };

    /**
     * Each getter finds its editor under the same name used in createFields and casts its current
     * value to String, so a non-String value would throw ClassCastException.
     */
    public String GetParam1Value() {
        return (String) this.getDataViewById("main").EditorCollectionFindByName("Ed_Param1").GetCurrentValue();
    }
    public String GetParam2Value() {
        return (String) this.getDataViewById("main").EditorCollectionFindByName("Ed_Param2").GetCurrentValue();
    }
    public String GetParam3Value() {
        return (String) this.getDataViewById("main").EditorCollectionFindByName("Ed_Param3").GetCurrentValue();
    }
    public String GetParam4Value() {
        return (String) this.getDataViewById("main").EditorCollectionFindByName("Ed_Param4").GetCurrentValue();
    }

    public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

    /**
     * Passes this card to the handler so it can read the values through the GetParam getters;
     * returns false when no handler is set.
     */
    public boolean OnSetValueButtonClick(int secondaryButton, ArrayList<String> extraData) {
        if (onSetValueButtonClickHandler!=null)
            return onSetValueButtonClickHandler.ValueButtonClick(this,secondaryButton,extraData);
        else
            return false;
    }
    public void setOnSetValueButtonClickHandler(aProductsHelper.OnSetValueButtonClickSuplementosHandler listener) {
        onSetValueButtonClickHandler = listener;
    }

    /**
     * Both layouts add the same four editors with the same caption keys and domain. They differ
     * only in the position and width arguments, with width 400 on screens over eight inches and -1
     * otherwise.
     */
    public void createFields() {
        if (pBasics.isPlus8Inch()) {
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Param1", null, 20, 60, 400, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM1"), null, "DM_NOMBRE_60", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Param2", null, 21, 60, 400, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM2"), null, "DM_NOMBRE_60", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Param3", null, 20, 61, 400, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM3"), null, "DM_NOMBRE_60", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Param4", null, 21, 61, 400, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM4"), null, "DM_NOMBRE_60", 0);
        }
        else {
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Param1", null, 20, 60, -1, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM1"), null, "DM_NOMBRE_60", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Param2", null, 20, 61, -1, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM2"), null, "DM_NOMBRE_60", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Param3", null, 20, 62, -1, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM3"), null, "DM_NOMBRE_60", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Param4", null, 20, 63, -1, 66, cCommon.getLanguageString("GERMAN_WORK_PARAM4"), null, "DM_NOMBRE_60", 0);
        }
    }
    public void createFilterBar() {
    }
    public void createFooterBar() {
    }
    public void createToolBar() {
    }
    public void dataInitialized() {
    }
    /**
     * Runs once the editors exist, so the Param fields can only be pushed into them here and not
     * in the constructor.
     */
    public void viewInitialized() {
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Param1").SetCurrentValue(Param1);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Param2").SetCurrentValue(Param2);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Param3").SetCurrentValue(Param3);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Param4").SetCurrentValue(Param4);

    }
}
