/*
 * A small popup card for entering a password: one edit field, captioned with the localized
 * password label and using a password domain, prefilled from NombreActual. When the OK button is
 * pressed, it forwards to the handler registered through setOnSetValueButtonClickHandler. The card
 * takes a third of the screen, or a taller share on larger screens. Callers read the typed text
 * back with GetCurrentValue.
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

public class cPeruPassword extends fpGenericData {
    public fpEditor editor;

    public String NombreActual;
    public OnSetValueButtonClickHandler onSetValueButtonClickHandler;

    /**
     * Sizing starts at a third of the screen in each direction. On screens over 8 inches, the
     * height grows to half the screen below 9 inches and to height/2.2 otherwise: a 1200 px screen
     * gives (int)(1200/2.2) = 545. Only in those branches is fullScreen turned off.
     */
    public cPeruPassword(Object parentWindow, Context context) {
        super(null);
        dataTable = "tm_Familias";
        keyFields.add("Codigo");
        this.context = context;
        setWindowParent(parentWindow);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        setHelpCaption("");
        setHelpMessage("");
        
        setCardHeight(pBasics.getScreenHeight()/3);
        setCardWidth(pBasics.getScreenWidth()/3);
        setOnUnboundExitListener(TheCard_OnButtonClick);
        pageLayout = pEnum.PageLayout.Single_Not_Scroll;

        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches<9.0) {
                setCardHeight(pBasics.getScreenHeight()/2);
                setCardWidth(pBasics.getScreenWidth()/3);
            } else {
                setCardHeight((int)((double)pBasics.getScreenHeight()/2.2));
                setCardWidth(pBasics.getScreenWidth()/3);
            }
            fullScreen = false;
        }

    }

    @Override
    public void createDataConnection() {

    }

    @Override
    public void createActions() {

    }

    @Override
    public void createFields() {
        // The single editor is named "Ed" on view "main". viewInitialized and GetCurrentValue both
        // look it up by that name, so a rename has to be made in all three places.
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 65, -1, 66, cCommon.getLanguageString(R.string.Contrasenya_), null, "DM_PASSWORD_100", 0);
    }

    @Override
    public void createToolBar() {

    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createFooterBar() {

    }

    @Override
    public void dataInitialized() {

    }

    @Override
    public void viewInitialized() {
        // Shows whatever NombreActual holds at this moment, so callers assign it before the card
        // is displayed.
        getDataViewById("main").EditorCollectionFindByName("Ed").SetCurrentValue(this.NombreActual);
    }

    public String GetCurrentValue() {
        // The editor's current value is cast to String, so the caller receives the text as typed.
        return (String) getDataViewById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
    }

    /**
     * Pressing OK calls the handler but returns true whatever the handler answers. Cancel also
     * returns true. Any other editor name returns false.
     */
    protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor e) {
            if (pBasics.isEquals(e.getEditorName(),"BTOK")) {
                OnSetValueButtonClick(0, null);
                return true;
            } else if (pBasics.isEquals(e.getEditorName(),"BTCANCEL")) {
                return true;
            }
            return false;
        }
    };

    public void setOnSetValueButtonClickHandler(OnSetValueButtonClickHandler onSetValueButtonClickHandler) {
        this.onSetValueButtonClickHandler = onSetValueButtonClickHandler;
    }

    /**
     * The tag and list are passed through unchanged, with this card as the event receiver. Without
     * a registered handler, the result is false.
     */
    public boolean OnSetValueButtonClick(int tag, ArrayList<String> listboxdevalues) {
        if (this.onSetValueButtonClickHandler!=null) {
            return this.onSetValueButtonClickHandler.ValueButtonClick(this,tag, listboxdevalues);
        }

        return false;
    }

    /**
     * The eventReceiver is the card that raised the click, so the handler can call GetCurrentValue
     * on it.
     */
    public interface OnSetValueButtonClickHandler {
        Boolean ValueButtonClick(Object eventReceiver, int tag, ArrayList<String> listboxdevalues);
    }


}
