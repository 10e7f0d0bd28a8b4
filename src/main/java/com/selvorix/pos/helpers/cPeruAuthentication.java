/*
 * Shows a small card with two text fields, prefilled from ApiAddress and ApiAuth, and a button for
 * sending pending tickets. OK calls the registered handler with kind 0, after which the handler
 * can read the edited values through GetCurrentApiAddressValue and GetCurrentApiAuthValue. The
 * button asks for confirmation first. Only when the user answers OK does it call the handler with
 * kind 99 and close the card. ApiAddress and ApiAuth must be set before viewInitialized runs.
 */
package com.selvorix.pos.helpers;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

import java.util.ArrayList;

public class cPeruAuthentication extends fpGenericData {
    /**
     * The default card is a third of the screen each way. On isPlus8Inch screens the width stays a
     * third, and the height becomes half below 9 inches or height/2.2 from 9 inches up, so a
     * 1200-pixel-tall screen gives 600 or 545.
     */
    public cPeruAuthentication(Object window, Context context) {
        super(null);
        this.dataTable = "tm_Familias";
        this.keyFields.add("Codigo");
        this.context = context;
        this.setWindowParent(window);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        this.setHelpCaption("");
        this.setHelpMessage("");
        this.setCardHeight(pBasics.getScreenHeight() / 3);
        this.setCardWidth(pBasics.getScreenWidth() / 3);
        this.setOnUnboundExitListener(TheCard_OnButtonClick);
        this.pageLayout = pEnum.PageLayout.Single_Not_Scroll;

        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches < 9.0d) {
                this.setCardHeight(pBasics.getScreenHeight() / 2);
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            } else {
                this.setCardHeight((int)((double)pBasics.getScreenHeight() / 2.2));
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            }
            this.fullScreen = false;
        }
    }

    public String ApiAddress;
    public String ApiAuth;

    public OnSetValueButtonClickHandler onSetValueButtonClickHandler;
    public fpEditor currentEditor;

    /**
     * OK passes kind 0 and no codes to the handler. Both OK and cancel return true, and any other
     * editor name returns false.
     */
    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor editor) {
            if (pBasics.isEquals(editor.getEditorName(), "BTOK")) {
                cPeruAuthentication.this.OnSetValueButtonClick(0, null);
                return true;
            } else if (pBasics.isEquals(editor.getEditorName(), "BTCANCEL")) {
                return true;
            }
            return false;
        }
    };

    /**
     * Both getters return the fields' current text, not the ApiAddress and ApiAuth fields, which
     * only supply the starting values.
     */
    public String GetCurrentApiAddressValue() {
        return (String)this.getDataViewById("main").EditorCollectionFindByName("Ed_ApiAddress").GetCurrentValue();
    }
    public String GetCurrentApiAuthValue() {
        return (String)this.getDataViewById("main").EditorCollectionFindByName("Ed_ApiAuth").GetCurrentValue();
    }

    /**
     * Returns the handler's answer, or false when no handler is registered.
     */
    public boolean OnSetValueButtonClick(int value, ArrayList<String> codigos) {
        if (this.onSetValueButtonClickHandler != null)
            return this.onSetValueButtonClickHandler.ValueButtonClick(this, value, codigos);
        else
            return false;
    }

    /**
     * The question runs non-modally, so onClick returns at once and the rest happens in onResult.
     * Any result other than OK leaves the card open and the handler uncalled. On OK the handler
     * sees kind 99 before beforeClose, close and dismissal, and the close listener, if set, is
     * told true.
     */
    public fpGatewayEditBaseControl.OnAbstractControlClickListener sendQueueClickListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object sender, fpEditor editor) {
            pQuestion.RunNoModal(cCommon.getLanguageString("Informacion_al_usuario"), cCommon.getLanguageString("DESEA_QUEUE_PENDING_TICKETS"), context, new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult result) {
                    if (result == pQuestion.DialogResult.OK) {
                        cPeruAuthentication.this.OnSetValueButtonClick(99, null);
                        beforeClose();
                        cPeruAuthentication.this.close();
                        gatewayCardUnbound.dismiss();
                        if (cPeruAuthentication.this.onWindowCloseListener != null)
                            cPeruAuthentication.this.onWindowCloseListener.listener(true);
                    }
                }
            });
        }
    };

    @Override
    public void createToolBar() {

    }

    @Override
    public void createActions() {

    }

    @Override
    public void createDataConnection() {

    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createFields() {
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_ApiAddress", null, 20, 60, -1, 65, cCommon.getLanguageString(R.string.PERU_API_ADDRESS), null, "DM_NOMBRE_60", 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_ApiAuth", null, 20, 61, -1, 65, cCommon.getLanguageString(R.string.PERU_AUTH), null, "DM_NOMBRE_60", 0);
        // Bt_SendQueue gets its click listener in viewInitialized, once the button's component
        // exists.
        this.addEditor("main", pEnum.EditorKindEnum.Button, "Bt_SendQueue", null, 20, 62, -2, 65, cCommon.getLanguageString(R.string.FISCALIZA_TICKETS_NO_FISCALIZADOS_DA), null, "DM_NOMBRE_60", 0);
    }

    /**
     * Stores the callback; with null, OnSetValueButtonClick returns false for both OK and the
     * send-pending path.
     */
    public void setOnSetValueButtonClickHandler(OnSetValueButtonClickHandler handler) {
        this.onSetValueButtonClickHandler = handler;
    }

    @Override
    public void dataInitialized() {

    }

    @Override
    public void viewInitialized() {
        this.getDataViewById("main").EditorCollectionFindByName("Ed_ApiAddress").SetCurrentValue(this.ApiAddress);
        // The component behind Bt_SendQueue is cast to fpGatewayEditButton so that
        // sendQueueClickListener can be attached to it.
        this.getDataViewById("main").EditorCollectionFindByName("Ed_ApiAuth").SetCurrentValue(this.ApiAuth);
        ((fpGatewayEditButton)this.getDataViewById("main").EditorCollectionFindByName("Bt_SendQueue").getComponentReference()).setOnControlClickListener(this.sendQueueClickListener);
    }

    /**
     * Callback for this card. The window is the card itself, kind is 0 from OK or 99 from the
     * send-pending button, and codigos is null in both shown calls.
     */
    public interface OnSetValueButtonClickHandler {
        Boolean ValueButtonClick(Object window, int kind, ArrayList<String> codigos);
    }
}
