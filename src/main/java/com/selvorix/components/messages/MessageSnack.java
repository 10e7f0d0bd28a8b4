/*
 * Wraps a Material Snackbar message. A caller builds it with a message, a host View and a kind,
 * then calls Run for a long-duration bar colored by kind, or RunIndefinite for an uncolored bar
 * that stays until dismissed. Fields are public and also have setters, so state can change between
 * construction and Run. DialogResult forwards a response to an optional OnDialogResult listener.
 */
package com.selvorix.components.messages;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

public class MessageSnack {
    public enum MessageSnackKind {
        Error,
        Information,
        Confirmation,
        Neutral;
        public static MessageSnackKind[] getAll() {
            return new MessageSnackKind[]{ Error,Information,Confirmation,Neutral };
        }
    }

    protected Context context;
    public String caption;
    public String message;
    public String extendedInfo;
    public MessageSnackKind kind;
    protected int language = -1;
    public StackTraceElement[] stackTrace;
    public View view;
    public String textYes = null;
    public String textNo = null;
    public OnDialogResult onDialogResult = null;

    /**
     * Defaults the kind to Information, so Run applies the Information background and white text
     * unless setKind changes it.
     */
    public MessageSnack(String Caption, String Message, Context msgcontext, View View) {
        setCaption(Caption);
        setMessage(Message);
        setKind(MessageSnackKind.Information);
        setView(View);
        context = msgcontext;
    }
    public MessageSnack(String Caption, String Message, Context msgcontext, View View, MessageSnackKind MessageKind) {
        setCaption(Caption);
        setMessage(Message);
        setKind(MessageKind);
        setView(View);
        context = msgcontext;
    }

    /**
     * Does nothing when no listener is set; otherwise passes both arguments through unchanged.
     */
    public void DialogResult(Object Response, Boolean Result) {
        if (onDialogResult!=null) onDialogResult.onResult(Response,Result);
    }

    /**
     * Snackbar.make searches up from this.view for a parent to attach to, so view must be set
     * through the constructor or setView before calling. Always returns true.
     */
    public boolean Run() {
        SpannableStringBuilder spn = new SpannableStringBuilder();
        // The message is shown with one trailing space appended.
        spn.append(getMessage()).append(" ");
        Snackbar snackbar= Snackbar.make(this.view,spn, Snackbar.LENGTH_LONG);

        // Error, Information and Confirmation each recolor the bar background and turn the
        // snackbar_text TextView white. Neutral keeps the Snackbar's default styling. A null kind
        // makes this switch throw NullPointerException.
        switch (this.getKind()) {
            case Error:
                snackbar.getView().setBackgroundColor(0xffb71c1c);
                TextView text = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                text.setTextColor(Color.WHITE);
                break;
            case Information:
                snackbar.getView().setBackgroundColor(0xff0d47a1);
                TextView text1 = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                text1.setTextColor(Color.WHITE);
                break;
            case Confirmation:
                snackbar.getView().setBackgroundColor(0xff1b5e20);
                TextView text2 = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                text2.setTextColor(Color.WHITE);
                break;
            case Neutral:
                break;
        }
        snackbar.show();
        return true;
    }
    /**
     * Unlike Run, this applies no kind-based colors and adds no trailing space. LENGTH_INDEFINITE
     * keeps the bar until it is dismissed or replaced.
     */
    public boolean RunIndefinite() {
        Snackbar snackbar= Snackbar.make(this.view,getMessage(), Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
        return true;
    }

    public String getCaption() { return caption; }
    public String getExtendedInfo() { return extendedInfo; }
    public MessageSnackKind getKind() { return kind; }
    public int getLanguage() { return language; }
    public String getMessage() { return message; }
    public StackTraceElement[] getStackTraceInt() { return stackTrace; }

    public View getView() {
        return view;
    }

    public void setCaption(String Caption) { caption = Caption; }
    public void setExtendedInfo(String ExtendedInfo) { extendedInfo = ExtendedInfo; }
    public void setKind(MessageSnackKind Kind) { kind = Kind; }
    public void setLanguage(int Language) { language = Language; }

    /**
     * A null message is replaced by a fixed placeholder text, so after this setter runs getMessage
     * never returns null.
     */
    public void setMessage(String Message) {
        if(Message == null ) {
            message = "No definido";
            return;
        }
        message = Message;
    }

    public void setOnDialogResult(OnDialogResult dialogResult) {
        this.onDialogResult = dialogResult;
    }

    public void setStackTraceInt(StackTraceElement[] StackTr) { stackTrace = StackTr; }

    public void setTextNo(String textNo) {
        this.textNo = textNo;
    }

    public void setTextYes(String textYes) {
        this.textYes = textYes;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Callback invoked by DialogResult. Result is a boxed Boolean and may arrive as null.
     */
    public interface OnDialogResult {
        public void onResult(Object Response, Boolean Result);
    }
}
