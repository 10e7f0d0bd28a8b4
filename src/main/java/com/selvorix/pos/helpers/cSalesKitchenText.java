/*
 * Shows a small dialog card with an explanatory label above one free-text editor. TextoActual
 * supplies the starting text, which viewInitialized copies into the editor, and GetCurrentValue
 * reads the edited text back. OK and Cancel both notify the registered handler and are told apart
 * by the secondaryButton argument. Both buttons report the press as handled whatever the handler
 * returns.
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

public class cSalesKitchenText extends fpGenericData {
    public fpEditor editor;
    /**
     * Starting text for the editor; it must be set before viewInitialized runs and is never
     * updated from the editor afterwards.
     */
    public String TextoActual;

    public cSalesKitchenText(Object theParent, Context context){
        super(null);

        this.dataTable="tm_Familias";
        this.keyFields.add("Codigo");

        this.context = context;
        this.setWindowParent(theParent);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        this.setHelpCaption("");
        this.setHelpMessage("");

        // Default card is a third of the screen in each direction; screens over eight inches get a
        // taller card below.
        this.setCardHeight(pBasics.getScreenHeight()/3);
        this.setCardWidth(pBasics.getScreenWidth()/3);

        this.setOnUnboundExitListener(TheCard_OnButtonClick);

        this.pageLayout = pEnum.PageLayout.Single_Not_Scroll;

        // Under nine inches the height is half the screen; above that it is divided by 2.2 and
        // truncated, e.g. 1200 pixels gives (int)545.45 = 545. The width stays a third in both
        // cases.
        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches < 9) {
                this.setCardHeight(pBasics.getScreenHeight() / 2);
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            } else {
                this.setCardHeight((int) (pBasics.getScreenHeight() / 2.2));
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            }
            this.fullScreen = false;
        }
    }

    public void createActions() {
    }
    public void createDataConnection() {
    }

    protected OnUnboundExitListener TheCard_OnButtonClick =  new OnUnboundExitListener() {
        public Boolean listener(fpEditor sender) {
            Boolean result = false;

            // OK sends secondary button 0 and Cancel sends 1. The handler's return value is
            // ignored, so true is returned even when no handler is set.
            if (pBasics.isEquals(sender.getEditorName(),"BTOK")) {
                OnSetValueButtonClick(0, null);
                return true;
            }
            else {
                if (pBasics.isEquals(sender.getEditorName(), "BTCANCEL")) {
                    OnSetValueButtonClick(1, null);
                    return true;
                }
            }
            return result;
        }
    };

    /**
     * Reads the editor named Ed, added in createFields, and casts its value to String.
     */
    public String GetCurrentValue() {
        return (String) this.getDataViewById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
    }

    public aProductsHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

    /**
     * Returns false when no handler is registered; the button listener above discards this result.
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

    public void createFields() {
        // The label is added first so that the lookup by name on the next line finds it and can
        // apply the centering style.
        addEditor("main", pEnum.EditorKindEnum.Label,"Edd_Explanation",null,2,2,-1,-2, cCommon.getLanguageString(R.string.HELPER_TEXTOCOCINA_EXPLANATION),null,"DM_NOMBRE_60",0);
        this.getDataViewById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed",null,20,60,-1,66,"",null,"DM_NOMBRE_60",0);
    }
    public void createFilterBar() {
    }
    public void createFooterBar() {
    }
    public void createToolBar() {
    }
    public void dataInitialized() {
    }
    public void viewInitialized() {
        this.getDataViewById("main").EditorCollectionFindByName("Ed").SetCurrentValue(TextoActual);
    }
}
