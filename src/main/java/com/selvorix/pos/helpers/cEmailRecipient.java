/*
 * Shows a small card with one text editor for an email address and reports the outcome through
 * OnSetValueButtonClickHandler. OK strips spaces, rejects values that fail pBasics.isValidEmail
 * with an alert, and otherwise forwards the address as option 0; Cancel forwards option 1 with a
 * null receiver. The keyboard's go, send, next or done actions and the Enter key trigger the same
 * OK path through forceMethodUnboundOk. A value given to SetCurrentValue reaches the editor only
 * in viewInitialized.
 */
package com.selvorix.pos.helpers;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.fpEditText;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class cEmailRecipient extends fpGenericData {

    // supports
    public fpEditor editor;
    /**
     * Holds the initial text only; it is copied into the editor in viewInitialized and is not
     * updated by later edits.
     */
    public String currentValue="";

    public interface OnSetValueButtonClickHandler {
        /**
         * A false result on OK makes TheCard_OnButtonClick return false and leaves the keyboard
         * shown.
         */
        Boolean ValueButtonClick(Object sender, int option, String receiver);
    }

    // events
    public OnSetValueButtonClickHandler onSetValueButtonClickHandler;
    public void setOnSetValueButtonClickHandler(OnSetValueButtonClickHandler _successHandler) {
        onSetValueButtonClickHandler = _successHandler;
    }

    // methods
    public String GetCurrentValue() {
        // Reads the live editor text, so it reflects typing, unlike currentValue.
        fpEditor theEditor = this.getDataViewById("main").EditorCollectionFindByName("Ed");
        return (String)theEditor.GetCurrentValue();

    }
    /**
     * Has an effect on the editor only if called before viewInitialized runs.
     */
    public void SetCurrentValue(String value) {
        this.currentValue = value;
    }
    public void ClearCurrentValue() {
        fpEditor theEditor = this.getDataViewById("main").EditorCollectionFindByName("Ed");
        theEditor.SetCurrentValue("");
    }
    public boolean OnSetValueButtonClick(int witchButton,String receiver) {
        boolean resultado = false;
        // Spaces are removed here too, so the raw editor text passed on OK reaches the handler
        // without spaces; null or empty values pass through unchanged.
        if (pBasics.isNotNullAndEmpty(receiver)) receiver = receiver.replace(" ","");

        if (onSetValueButtonClickHandler!=null)
            resultado= onSetValueButtonClickHandler.ValueButtonClick(this, witchButton, receiver);
        return resultado;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // LANDING ////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    public cEmailRecipient(Object _windowParent, Context _context) {
        super(null);

        dataTable="tm_Familias";
        keyFields.add("Codigo");
        this.context = _context;
        setWindowParent(_windowParent);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        setHelpCaption("");
        setHelpMessage("");
        // These third-of-screen sizes are overwritten below in both branches.
        setCardHeight(pBasics.getScreenHeight()/3);
        setCardWidth(pBasics.getScreenWidth()/3);

        super.setOnUnboundExitListener(TheCard_OnButtonClick);

        pageLayout = pEnum.PageLayout.Single_Not_Scroll;

        // Screens of 8 inches or more use a third of the width, with half the height under 9
        // inches and height / 2.2 otherwise. For a 1200 px height that gives 600 or 545 after
        // truncation. Smaller screens use half the height and the full width.
        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches<9.0) {
                this.setCardHeight(pBasics.getScreenHeight() / 2);
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            } else {
                this.setCardHeight((int) (pBasics.getScreenHeight() / 2.2));
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            }
            fullScreen = false;
        } else {
            this.setCardHeight(pBasics.getScreenHeight() / 2);
            this.setCardWidth(pBasics.getScreenWidth());
            fullScreen = false;
        }

    }


    @Override
    public void createActions() {

    }
    @Override
    public void createDataConnection() {

    }
    @Override
    public void createFields() {
        this.addEditor("main",pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, cCommon.getLanguageString(R.string.DIRECCION_EMAIL), null, "DM_NOMBRE_100", 0);
    }
    @Override
    public void createFilterBar() {
    }
    @Override
    public void createFooterBar() {
    }
    @Override
    public void createToolBar() {
    }
    @Override
    public void viewInitialized() {
        this.getDataViewById("main").EditorCollectionFindByName("Ed").SetCurrentValue(this.currentValue);

        fpEditText control = (fpEditText) ((fpGatewayEditText)this.getDataViewById("main").EditorCollectionFindByName("Ed").getComponentReference()).getComponent();
        control.requestFocus();
        control.getComponent().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of these four completion actions submits through the same OK handling as the
                // button.
                if (actionId==EditorInfo.IME_ACTION_GO || actionId==EditorInfo.IME_ACTION_SEND || actionId==EditorInfo.IME_ACTION_NEXT || actionId==EditorInfo.IME_ACTION_DONE) {
                    forceMethodUnboundOk("main");
                    return true;
                }
                return false;
            }
        });
        control.getComponent().setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so a single Enter press does not submit again on
                // key up.
                if (event.getAction()==KeyEvent.ACTION_DOWN) {
                    if (keyCode==KeyEvent.KEYCODE_ENTER) {
                        forceMethodUnboundOk("main");
                        return true;
                    }
                }
                return false;
            }
        });

        InputMethodManager IMM  = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard after the editor has taken focus.
        IMM.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
    @Override
    public void dataInitialized() {

    }

    @Override
    public void manuallyDestroyComponents() {

    }

    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        public Boolean listener(final fpEditor theEditor) {

            if (pBasics.isEquals(theEditor.getEditorName(), "BTOK")) {
                String currentValue = (String)getDataViewById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
                if (pBasics.isNotNullAndEmpty(currentValue)) currentValue=currentValue.replace(" ","");
                // Validation runs on the copy with spaces removed, not on the raw editor text.
                if (!pBasics.isValidEmail(currentValue)) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.invalidemailaddress), pEnum.MessageKind.Alert);
                    return false;
                } else {
                    // The handler receives the raw editor text again; OnSetValueButtonClick strips
                    // its spaces.
                    boolean isOkReceived = OnSetValueButtonClick(0,(String)getDataViewById("main").EditorCollectionFindByName("Ed").GetCurrentValue());
                    if (isOkReceived) {
                        fpEditText control = (fpEditText) ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed").getComponentReference()).getComponent();
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(control.getWindowToken(), 0);
                        return true;
                    } else {
                        return false;
                    }
                }
            } else if (pBasics.isEquals(theEditor.getEditorName(), "BTCANCEL")) {
                // Cancel always notifies the handler with option 1 and returns true whatever the
                // handler answers.
                OnSetValueButtonClick(1,null);
                fpEditText control = (fpEditText) ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed").getComponentReference()).getComponent();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(control.getWindowToken(), 0);
                return true;
            }

            return false;
        }
    };

}
