/*
 * Shows a localized message dialog through MessageBox and reduces its outcome to a Boolean passed
 * to an optional OnDialogResult listener. Callers set caption, message, kind, an optional language
 * and optional button texts, then call RunNoModal. RunNoModal posts RunNoModalInternal to the main
 * looper so the dialog is built on the UI thread. RunNoModalInternal picks a title from the kind,
 * maps pEnum.MessageKind onto MessageBox.MessageBoxKind, and chooses between the default buttons
 * and custom yes/no texts. A run that cannot show a dialog, because the message or context is null
 * or creation throws, still reports TRUE, so the listener is answered even when no dialog appears.
 */
package com.selvorix.base.components.forms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.components.messages.MessageBox;

public class inoutMessageBox {
    /**
     * Receives the dialog outcome: TRUE for Ok or for a dialog that could not be shown, FALSE for
     * any other MessageBox result.
     */
    public interface OnDialogResult {
        public void onResult(Object dialog, Boolean result);
    }

    /**
     * -1 means no explicit language, so titles are looked up with the one-argument
     * getMasterLanguageString; any other value is passed as the language to the two-argument
     * overload.
     */
    protected int language = -1;
    protected Context context;
    public OnDialogResult onDialogResult = null;

    public String message;
    public String caption;
    public String extendedInfo;
    public pEnum.MessageKind kind;
    public StackTraceElement[] stackTrace;
    /**
     * If either textYes or textNo is non-null, RunNoModalInternal uses the MessageBox constructor
     * that takes custom button texts; both null selects the default buttons.
     */
    public String textYes;
    public String textNo;

    /**
     * Starts with kind Information and both button texts null, so a box built only from caption
     * and message shows the default buttons under the translated "Información" title.
     */
    public inoutMessageBox(String caption, String message, Context context) {
        textYes = null;
        textNo = null;
        this.setCaption(caption);
        this.setMessage(message);
        this.setKind(pEnum.MessageKind.Information);
        this.context = context;
    }

    /**
     * Does nothing when no listener is set, so results of a box without a listener are dropped.
     */
    public void DialogResult(Object sender, Boolean result) {
        if (onDialogResult!=null) onDialogResult.onResult(sender,result);
    }

    /**
     * The Handler bound to the main Looper runs dialog creation on the UI thread whatever thread
     * calls this; the call returns before the dialog exists.
     */
    public void RunNoModal() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RunNoModalInternal();
            }
        });
    }

    public void RunNoModalInternal() {
        // Without a message or a context there is nothing to show, so the caller is answered TRUE
        // as if the box had been accepted.
        if (message == null || context == null) {
            DialogResult(this,Boolean.TRUE);
            return;
        }

        // For Custom the caption is used as the title exactly as given; every other kind gets a
        // translated fixed title, e.g. Question, Alert and AlertCustom all share "Aviso".
        String title = "";
        if (getLanguage()==-1) {
            switch (getKind()) {
                case Custom:
                    title = getCaption();
                    break;
                case AlertCustom:
                case Alert:
                case Question:
                    title = cComponentsCommon.INSTANCE.getMasterLanguageString("Aviso");
                    break;
                case Information:
                    title = cComponentsCommon.INSTANCE.getMasterLanguageString("Información");
                    break;
                case Error:
                    title = cComponentsCommon.INSTANCE.getMasterLanguageString("Error");
                    break;
            }
        } else {
            switch (getKind()) {
                case Custom:
                    title = getCaption();
                    break;
                case Question:
                case Alert:
                case AlertCustom:
                    title = cComponentsCommon.INSTANCE.getMasterLanguageString("Aviso", getLanguage());
                    break;
                case Information:
                    title = cComponentsCommon.INSTANCE.getMasterLanguageString("Información", getLanguage());
                    break;
                case Error:
                    title = cComponentsCommon.INSTANCE.getMasterLanguageString("Error", getLanguage());
                    break;
            }
        }

        // Information has no case below, so it keeps this default; each other kind maps to the
        // MessageBox kind of the same name.
        MessageBox.MessageBoxKind kind = MessageBox.MessageBoxKind.Information;
        switch (getKind()) {
            case Question:
                kind = MessageBox.MessageBoxKind.Question;
                break;
            case Alert:
                kind = MessageBox.MessageBoxKind.Alert;
                break;
            case AlertCustom:
                kind = MessageBox.MessageBoxKind.AlertCustom;
                break;
            case Error:
                kind = MessageBox.MessageBoxKind.Error;
                break;
            case Custom:
                kind = MessageBox.MessageBoxKind.Custom;
                break;
        }

        if ((textYes==null) && (textNo==null)) {
            try {
                new MessageBox(title, getMessage(), context, kind, new MessageBox.OnDialogResult() {
                    @Override
                    public void onResult(Object dialog, MessageBox.DialogResult result) {
                        // Only Ok counts as TRUE; any other result becomes FALSE. Inside this
                        // anonymous listener, this is the listener object, so that object is what
                        // reaches onResult as the sender.
                        switch (result)
                        {
                            case Ok:
                                DialogResult(this,Boolean.TRUE);
                                break;
                            default:
                                DialogResult(this,Boolean.FALSE);
                                break;
                        }
                    }
                }).RunNoModal();
            } catch (Exception ex) {
                // A failure to construct or show the box is reported as TRUE, and here the sender
                // is the inoutMessageBox itself.
                DialogResult(this,Boolean.TRUE);
            }
        } else {
            try {
                // Uses the same result mapping as the default-button path; textYes or textNo may
                // still be null here, since only one of them has to be set to reach this branch.
                new MessageBox(title, getMessage(), context, kind,textYes,textNo,"*HIDE*", new MessageBox.OnDialogResult() {
                    @Override
                    public void onResult(Object dialog, MessageBox.DialogResult result) {
                        switch (result)
                        {
                            case Ok:
                                DialogResult(this,Boolean.TRUE);
                                break;
                            default:
                                DialogResult(this,Boolean.FALSE);
                                break;
                        }
                    }
                }).RunNoModal();
            } catch (Exception ex) {
                DialogResult(this,Boolean.TRUE);
            }
        }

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

    public StackTraceElement[] getStackTraceInt() {
        return stackTrace;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setExtendedInfo(String extendedInfo) {
        this.extendedInfo = extendedInfo;
    }

    public void setKind(pEnum.MessageKind kind) {
        this.kind = kind;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOnDialogResult(OnDialogResult onDialogResult) {
        this.onDialogResult = onDialogResult;
    }

    public void setStackTraceInt(StackTraceElement[] stackTrace) {
        this.stackTrace = stackTrace;
    }

    public void setTextNo(String textNo) {
        this.textNo = textNo;
    }

    public void setTextYes(String textYes) {
        this.textYes = textYes;
    }

}
