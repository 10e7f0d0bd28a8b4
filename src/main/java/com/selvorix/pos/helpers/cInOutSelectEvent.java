/*
 * Shows an unbound card with two stacked buttons for choosing an input or an output action and
 * reports the choice as "I" or "O" to a handler set by the caller. A button click stores the
 * choice in actionKind and calls forceMethodUnboundOk("main"). The BTOK branch of
 * TheCard_OnButtonClick then checks actionKind: None shows an alert and keeps the card, otherwise
 * the handler receives the letter. When usuario is set, the last record from cDBInOut.GetLastInOut
 * decides which of the two buttons stays usable.
 */
package com.selvorix.pos.helpers;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpEditBaseControl;
import com.selvorix.base.components.fpEditButtonSimple;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.MessageDialogs;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.database.cDBInOut;

public class cInOutSelectEvent extends fpGenericData {

    public cInOutSelectEvent(Object MainWindow, Context context) {
        super(null);

        dataTable = "tm_Familias";
        keyFields.add("Codigo");

        this.context = context;
        this.setWindowParent(MainWindow);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        this.setHelpCaption("");
        this.setHelpMessage("");
        this.setCardHeight(pBasics.getScreenHeight() / 3);
        this.setCardWidth(pBasics.getScreenWidth() / 3);
        // rowHeight is a quarter of the card height. With a 1200 px screen, the half-height card
        // is 600 px, so each row is 150 px. Both branches below use half the screen height and
        // differ only in width: a third of the screen on isPlus8Inch devices, full width
        // otherwise.
        rowHeight = pBasics.getScreenHeight() / 3 / 4;

        this.setOnUnboundExitListener(TheCard_OnButtonClick);

        pageLayout = pEnum.PageLayout.Single_Not_Scroll;

        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches < 9)
                this.setCardHeight(pBasics.getScreenHeight() / 2);
            else
                this.setCardHeight(pBasics.getScreenHeight() / 2);
            this.setCardWidth(pBasics.getScreenWidth() / 3);
            fullScreen = false;
            rowHeight = pBasics.getScreenHeight() / 2 / 4;
        } else {
            this.setCardHeight(pBasics.getScreenHeight() / 2);
            this.setCardWidth(pBasics.getScreenWidth());
            fullScreen = false;
            rowHeight = pBasics.getScreenHeight() / 2 / 4;
        }
    }

    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor editor) {
            // Returning false while actionKind is still None leaves the card open with a
            // SELECTACTION alert instead of reporting an empty choice.
            if (pBasics.isEquals(editor.getEditorName(), "BTOK")) {
                if (actionKind == ActionKind.None) {
                    MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.SELECTACTION, "");
                    return false;
                }
                // Input is sent as "I" and Output as "O", with action button 0.
                if (actionKind == ActionKind.Input)
                    OnSetValueButtonClick(0, "I");
                else
                    OnSetValueButtonClick(0, "O");
                return true;
            }
            if (pBasics.isEquals(editor.getEditorName(), "BTCANCEL")) {
                return true;
            }
            return false;
        }
    };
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
    public void createActions() {

    }

    @Override
    public void createFields() {
    }

    @Override
    public void viewInitialized() {
        // weightSum 2 with two children of height 0 and weight 1 each splits the body into two
        // equal halves, with a 10 px margin around each button.
        LinearLayout lBody = new LinearLayout(gatewayCardUnbound.getDialogContext());
        lBody.setOrientation(LinearLayout.VERTICAL);
        lBody.setWeightSum(2f);
        lBody.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Each button gets its own fpEditor carrying a web class value, passed as it stands before
        // CreateVisualComponent.
        fpEditor butIN = new fpEditor();
        butIN.setWebClass("MODIFY");
        fpEditor butOUT = new fpEditor();
        butOUT.setWebClass("SELECT");
        final fpEditButtonSimple fpIN = new fpEditButtonSimple(gatewayCardUnbound.getDialogContext());
        fpIN.setCaption(cCommon.getLanguageString(R.string.USERINPUT));
        LinearLayout.LayoutParams lPButIN = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        lPButIN.setMargins(10, 10, 10, 10);
        fpIN.setEditor(butIN);
        fpIN.CreateVisualComponent();
        fpIN.setLayoutParams(lPButIN);
        final fpEditButtonSimple fpOUT = new fpEditButtonSimple(gatewayCardUnbound.getDialogContext());
        fpOUT.setCaption(cCommon.getLanguageString(R.string.USEROUTPUT));
        LinearLayout.LayoutParams lPButOUT = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        lPButOUT.setMargins(10, 10, 10, 10);
        fpOUT.setEditor(butOUT);
        fpOUT.CreateVisualComponent();
        fpOUT.setLayoutParams(lPButOUT);

        lBody.addView(fpIN);
        lBody.addView(fpOUT);
        // The body is added at index 0 of the card. The click listeners are attached afterwards,
        // so no click can happen before they exist.
        gatewayCardUnbound.addBodyComponent(lBody, 0);
        fpIN.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(final Object sender, final fpEditor editor) {
                actionKind = ActionKind.Input;
                forceMethodUnboundOk("main");
            }
        });
        fpOUT.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(final Object sender, final fpEditor editor) {
                actionKind = ActionKind.Output;
                forceMethodUnboundOk("main");
            }
        });
        // With an empty usuario, both buttons keep the state CreateVisualComponent gave them.
        // Otherwise a last value of "O" enables only the input button, and any other value, null
        // included, enables only the output button.
        if (pBasics.isNotNullAndEmpty(usuario)) {
            String lastInOut = cDBInOut.GetLastInOut(usuario);
            if (pBasics.isEquals("O", lastInOut)) {
                fpIN.getButtonComponent().setEnabled(true);
                fpIN.getButtonComponent().setClickable(true);
                fpOUT.getButtonComponent().setEnabled(false);
                fpOUT.getButtonComponent().setClickable(false);
            } else {
                fpIN.getButtonComponent().setEnabled(false);
                fpIN.getButtonComponent().setClickable(false);
                fpOUT.getButtonComponent().setEnabled(true);
                fpOUT.getButtonComponent().setClickable(true);
            }
        }
    }

    @Override
    public void dataInitialized() {

    }

    @Override
    public void manuallyDestroyComponents() {

    }
    @Override
    public void createDataConnection() {
    }

    /**
     * Must be set through setUsuario before viewInitialized runs, because the button restriction
     * reads it only there.
     */
    public String usuario="";
    public void setUsuario(final String usuario) {
        this.usuario=usuario;
    }

    public enum ActionKind {
        None,Input,Output;
    }

    /**
     * Starts as None and changes only through the two button clicks; GetCurrentValue returns it as
     * is.
     */
    public ActionKind actionKind = ActionKind.None;

    public ActionKind GetCurrentValue() {
        return actionKind;
    }

    public interface OnSetValueButtonClickHandler {
        Boolean ValueButtonClick(final Object sender, final int actionButton, final String value);
    }

    public OnSetValueButtonClickHandler onSetValueButtonClickHandler;

    /**
     * Returns false when no handler has been set; otherwise returns the handler's answer.
     */
    public boolean OnSetValueButtonClick(final int actionButton, final String value) {
        if (this.onSetValueButtonClickHandler != null) {
            return this.onSetValueButtonClickHandler.ValueButtonClick(this, actionButton, value);
        } else return false;
    }

    public void setOnSetValueButtonClickHandler(OnSetValueButtonClickHandler onSetValueButtonClickHandler) {
        this.onSetValueButtonClickHandler = onSetValueButtonClickHandler;
    }
    public fpEditor editor;
    /**
     * Set in the constructor to a quarter of the card height, overwriting this 0 default.
     */
    public int rowHeight=0;
}
