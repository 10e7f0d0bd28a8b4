/*
 * Shows a yes/no/neutral question through MessageBox without blocking, then turns its result into
 * this class's own DialogResult for an OnDialogResult listener. An instance holds the caption, the
 * body and optional button captions. Its RunNoModal fills any missing caption with a localized
 * default and passes the listener straight to the static overloads. Those overloads fill in
 * default arguments and all lead to the one that takes a MessageBox kind, which builds the box,
 * wires the result adapter, sets an optional countdown and shows the box. If showing the box
 * fails, the listener still receives OK.
 */
package com.selvorix.base.common;

import android.content.Context;

import com.selvorix.components.messages.MessageBox;

import java.util.Timer;

public class pQuestion {
    /**
     * Values sent to the listener: the adapter in the full RunNoModal maps MessageBox Ok, Neutral
     * and Cancel to OK, NEUTRAL and CANCEL.
     */
    static public enum DialogResult {OK, CANCEL, NEUTRAL};

    /**
     * Custom button captions. If a caption is null, or pBasics.isNotNullAndEmpty rejects it,
     * RunNoModal() uses the localized Aceptar or Cancelar string instead.
     */
    protected String YES_CAPTION = null;
    protected String NOT_CAPTION = null;
    protected Context context;
    protected String questionCaption, questionBody;
    public boolean modal;
    public OnDialogResult onDialogResult = null;

    public pQuestion(String QuestionCaption, String QuestionBody, Context context) {
        this.questionCaption = QuestionCaption;
        this.questionBody = QuestionBody;
        this.context = context;
    }

    public static void RunNoModalAlert(String caption, String message, Context context, String YES_CAPTION,String NOT_CAPTION,String NEUTRAL_CAPTION, int milliseconds, OnDialogResult onDialogResul) {
        RunNoModal(caption,message,context,YES_CAPTION,NOT_CAPTION,NEUTRAL_CAPTION,-1, MessageBox.MessageBoxKind.AlertCustom,onDialogResul);
    }

    /**
     * Passes a result to the listener if one is set. The RunNoModal paths call the listener
     * directly and do not go through this method.
     */
    public void DialogResult(Object sender, DialogResult result) {
        if (onDialogResult!=null)
            onDialogResult.onResult(sender,result);
    }

    public void RunNoModal() {
        String volver;
        String cancel;
        if (pBasics.isNotNullAndEmpty(YES_CAPTION))
            volver=YES_CAPTION;
        else
            volver=psCommon.INSTANCE.getLanguageString(R.string.Aceptar);
        if (pBasics.isNotNullAndEmpty(NOT_CAPTION))
            cancel=NOT_CAPTION;
        else
            cancel=psCommon.INSTANCE.getLanguageString(R.string.Cancelar);
        // The listener field is read at this moment, so a listener set after this call is not
        // notified for this dialog.
        RunNoModal(questionCaption,questionBody, context,volver,cancel,onDialogResult);
    }

    public void setNotCaption(String value) {
        NOT_CAPTION = value;
    }

    /**
     * Returns this so a listener can be chained onto construction. The caption setters return
     * nothing.
     */
    public pQuestion setOnDialogResult(OnDialogResult value) {
        onDialogResult = value;
        return this;
    }

    public void setYesCaption(String value) {
        YES_CAPTION = value;
    }

    public static void RunNoModal(String caption, String message, Context context, OnDialogResult onDialogResul) {
        RunNoModal(caption,message,context, psCommon.INSTANCE.getLanguageString(R.string.Aceptar),psCommon.INSTANCE.getLanguageString(R.string.Cancelar),null,-1,onDialogResul);
    }

    public static void RunNoModal(String caption, String message, Context context, int milliseconds, OnDialogResult onDialogResul) {
        RunNoModal(caption,message,context, psCommon.INSTANCE.getLanguageString(R.string.Aceptar),psCommon.INSTANCE.getLanguageString(R.string.Cancelar),null,milliseconds,onDialogResul);
    }

    public static void RunNoModal(String caption, String message, Context context, String YES_CAPTION,String NOT_CAPTION, OnDialogResult onDialogResul) {
        RunNoModal(caption,message,context,YES_CAPTION,NOT_CAPTION,null,-1,onDialogResul);
    }

    /**
     * With oldestPrint true, no dialog is shown and the listener, if any, receives OK at once with
     * a null sender. Otherwise the call acts like the plain two-caption overload.
     */
    public static void RunNoModal(String caption, String message, Context context, String YES_CAPTION,String NOT_CAPTION, OnDialogResult onDialogResul, boolean oldestPrint) {
        if (oldestPrint) {
            if (onDialogResul!=null)
                onDialogResul.onResult(null,DialogResult.OK);
        } else {
            RunNoModal(caption,message,context,YES_CAPTION,NOT_CAPTION,onDialogResul);
        }
    }

    public static void RunNoModal(String caption, String message, Context context, String YES_CAPTION,String NOT_CAPTION,String NEUTRAL_CAPTION, OnDialogResult onDialogResul) {
        RunNoModal(caption,message,context,YES_CAPTION,NOT_CAPTION,NEUTRAL_CAPTION,-1,onDialogResul);

    }

    public static Timer countdownTimer;

    public static void RunNoModal(String caption, String message, Context context, String YES_CAPTION,String NOT_CAPTION,String NEUTRAL_CAPTION, int milliseconds, OnDialogResult onDialogResul) {
        RunNoModal(caption,message,context,YES_CAPTION,NOT_CAPTION,NEUTRAL_CAPTION,-1, MessageBox.MessageBoxKind.Question,onDialogResul);
    }

    public static void RunNoModal(String caption, String message, Context context, String YES_CAPTION,String NOT_CAPTION,String NEUTRAL_CAPTION, int milliseconds, int borderTimer, OnDialogResult onDialogResul) {
        RunNoModal(caption,message,context,YES_CAPTION,NOT_CAPTION,NEUTRAL_CAPTION,milliseconds, MessageBox.MessageBoxKind.Question,onDialogResul);
    }

    /**
     * A milliseconds value of -1 means no countdown. Any other value is passed to
     * setCountdownTimer after the countdown kind is set to Ok.
     */
    public static void RunNoModal(String caption, String message, Context context, String YES_CAPTION,String NOT_CAPTION,String NEUTRAL_CAPTION, int milliseconds, MessageBox.MessageBoxKind kind, OnDialogResult onDialogResul) {
        MessageBox msgbox = new MessageBox(caption, message, context, kind, YES_CAPTION, NOT_CAPTION, NEUTRAL_CAPTION, new MessageBox.OnDialogResult() {
            @Override
            public void onResult(Object sender, MessageBox.DialogResult result) {
                switch (result) {
                    case Ok:
                        if (onDialogResul!=null)
                            onDialogResul.onResult(this,DialogResult.OK);
                        break;
                    case Neutral:
                        if (onDialogResul!=null)
                            onDialogResul.onResult(this,DialogResult.NEUTRAL);
                        break;
                    case Cancel:
                        if (onDialogResul!=null)
                            onDialogResul.onResult(this,DialogResult.CANCEL);
                        break;
                }
            }
        });

        if (milliseconds!=-1) {
            msgbox.setCountdownKind(MessageBox.CountdownKind.Ok);
            msgbox.setCountdownTimer(milliseconds);
        }

        // If MessageBox.RunNoModal throws, the exception is swallowed and the listener receives OK
        // with a null sender, so a caller waiting on a result goes on as if the question was
        // accepted.
        try {
            msgbox.RunNoModal();
        }catch(Exception e) {
            if (onDialogResul!=null)
                onDialogResul.onResult(null,DialogResult.OK);
        }
    }

    public interface OnDialogResult {
        public void onResult(Object sender, DialogResult result);
    }
}
