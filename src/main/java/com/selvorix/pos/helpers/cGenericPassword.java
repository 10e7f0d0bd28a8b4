/*
 * Builds a small unbound card holding a single password field and reports its OK button to a
 * handler set by the caller. The constructor sizes the card from the screen and registers the exit
 * listener. The framework callbacks createFields and viewInitialized add the field "Ed" in view
 * "main" and prefill it with NombreActual. On BTOK the handler is called, and it can read the
 * typed text through GetCurrentValue.
 */
package com.selvorix.pos.helpers;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

import java.util.ArrayList;

public class cGenericPassword extends fpGenericData {
    public cGenericPassword(Object MainWindow, Context context) {
        super(null);

        dataTable = "tm_Familias";
        keyFields.add("Codigo");

        this.context = context;
        this.setWindowParent(MainWindow);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        this.setHelpCaption("");
        this.setHelpMessage("");
        // The default card is a third of the screen in each direction. On isPlus8Inch devices the
        // height is half the screen below 9 inches, otherwise height/2.2; for example 1200 px
        // gives (int)545.45 = 545 px.
        this.setCardHeight(pBasics.getScreenHeight()/3);
        this.setCardWidth(pBasics.getScreenWidth()/3);

        this.setOnUnboundExitListener(TheCard_OnButtonClick);

        pageLayout = pEnum.PageLayout.Single_Not_Scroll;

        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches<9)
                this.setCardHeight(pBasics.getScreenHeight()/2);
            else
                this.setCardHeight((int)((double)pBasics.getScreenHeight()/2.2));
            this.setCardWidth(pBasics.getScreenWidth()/3);
            fullScreen=false;
        }
    }

    public String NombreActual;

    public fpEditor editor;

    /**
     * Returns true for BTOK and BTCANCEL and false for any other editor. BTOK first calls
     * OnSetValueButtonClick(0, null) and ignores its return value.
     */
    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor editor) {
            if (pBasics.isEquals(editor.getEditorName(),"BTOK")) {
                OnSetValueButtonClick(0,null);
                return true;
            }
            if (pBasics.isEquals(editor.getEditorName(),"BTCANCEL")) {
                return true;
            }
            return false;
        }
    };
    @Override
    public void createToolBar() {}

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createFooterBar() {
    }


    @Override
    public void createActions() {

    }

    @Override
    public void createFields() {
        // The field name "Ed" and view "main" are looked up again by viewInitialized and
        // GetCurrentValue, so all three places must change together.
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 65, -1, 66, cCommon.getLanguageString(R.string.Contrasenya_), null, "DM_PASSWORD_100", 0);
    }

    @Override
    public void viewInitialized() {
        this.getDataViewById("main").EditorCollectionFindByName("Ed").SetCurrentValue(NombreActual);
    }

    @Override
    public void dataInitialized() {

    }

    @Override
    public void createDataConnection() {
    }

    /**
     * Casts the editor's value to String, so a non-string value would throw ClassCastException.
     */
    public String GetCurrentValue() {
        return (String) this.getDataViewById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
    }

    public interface OnSetValueButtonClickHandler {
        Boolean ValueButtonClick(final Object sender, final int actionButton, final ArrayList<String> editorList);
    }

    public OnSetValueButtonClickHandler onSetValueButtonClickHandler;

    /**
     * Returns false when no handler has been set; otherwise returns the handler's answer.
     */
    public boolean OnSetValueButtonClick(final int actionButton, final ArrayList<String> editorList) {
        if (this.onSetValueButtonClickHandler != null) {
            return this.onSetValueButtonClickHandler.ValueButtonClick(this, actionButton, editorList);
        } else return false;
    }

    public void setOnSetValueButtonClickHandler(OnSetValueButtonClickHandler onSetValueButtonClickHandler) {
        this.onSetValueButtonClickHandler = onSetValueButtonClickHandler;
    }
}
