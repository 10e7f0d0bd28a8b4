/*
 * Collects the settings for a message box in fields: caption, text, kind, extended info, stack
 * trace, language and button texts. RunNoModal builds a fresh inoutMessageBox from them, shows it
 * without blocking and returns at once. The user's answer arrives later through the box's callback
 * into DialogResult, which hands it to onDialogResult if one is set. Each RunNoModal call creates
 * a new box and replaces the one held in messageBox.
 */
package com.selvorix.base.gateway;

import android.content.Context;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.forms.inoutMessageBox;

public class fpGatewayMessage {
    public interface OnDialogResult {
        public void onResult(Object sender,Boolean accept);
    }

    public StackTraceElement[] stackTrace;
    public String message;
    public String extendedInfo;
    public String caption;
    public pEnum.MessageKind kind;
    /**
     * Stays -1 unless setLanguage is called, and is passed to the box as is.
     */
    protected int language = -1;
    protected Context contexto;
    /**
     * Null when unset; the box receives these texts unchanged.
     */
    public String textYes = null;
    public String textNo = null;
    public OnDialogResult onDialogResult = null;
    public inoutMessageBox messageBox;

    public fpGatewayMessage(Context contexto1) {
        contexto = contexto1;
    }


    /**
     * The sender is whatever the box reports; while onDialogResult is null, the answer is
     * discarded.
     */
    public void DialogResult(Object sender, Boolean result) {
        if (onDialogResult!=null) onDialogResult.onResult(sender,result);
    }


    public Boolean RunNoModal() {
        // The message goes both to the constructor and to setMessage. All settings and the
        // callback are applied before the box is shown, so it opens with the current values.
        messageBox = new inoutMessageBox(getCaption(),getMessage(), contexto);
        messageBox.setKind(getKind());
        messageBox.setMessage(getMessage());
        messageBox.setStackTraceInt(getStackTrace());
        messageBox.setExtendedInfo(getExtendedInfo());
        messageBox.setLanguage(getLanguage());
        messageBox.setTextYes(textYes);
        messageBox.setTextNo(textNo);
        messageBox.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
            @Override
            public void onResult(Object sender,Boolean result) {
                DialogResult(sender,result);
            }
        });


        // Shows the box without waiting, so the true returned below says nothing about the user's
        // answer, which only reaches onDialogResult.
        messageBox.RunNoModal();

        return true;
    }




    public String getCaption() {
        return caption;
    }

    public String getExtendedInfo() {
        return extendedInfo;
    }

    public pEnum.MessageKind getKind() {
        return kind;
    }

    public int getLanguage() {
        return language;
    }

    public String getMessage() {
        return message;
    }

    public StackTraceElement[] getStackTrace() {
        return stackTrace;
    }

    public void setCaption(String value) {
        caption = value;
    }

    public void setExtendedInfo(String value) {
        extendedInfo = value;
    }

    public void setKind(pEnum.MessageKind value) {
        kind = value;
    }

    public void setLanguage(int value) {
        language = value;
    }

    public void setMessage(String value) {
        message = value;
    }

    public void setOnDialogResult(OnDialogResult value) {
        onDialogResult = value;
    }

    public void setStackTrace(StackTraceElement[] value) {
        stackTrace = value;
    }

    public void setTextNo(String value) {
        textNo=value;
    }

    public void setTextYes(String value) {
        textYes=value;
    }

}
