/*
 * Shows a modal indeterminate spinner dialog. The short show overloads fill in defaults and all
 * end in the six-argument show. That method picks a dimmed or undimmed theme, tints a new
 * ProgressBar by the Color choice, adds it as the content view and displays the dialog at once.
 * Callers keep the returned instance and later pass it to destroy to close it.
 */
package com.selvorix.components.messages;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class MessageBusy extends Dialog {
    /**
     * Read only by show(Context), at call time, so changing it affects later dialogs but not ones
     * already shown.
     */
    public static Color defaultColor = Color.Dark;

    public enum Color {
        Red,
        Green,
        Blue,
        Orange,
        White,
        Dark,
        Black;
        /**
         * Returns a new array on each call, so callers may modify it freely.
         */
        public static Color[] getAll() {
            return new Color[]{ Red,Green,Blue,Orange,White,Dark,Black };
        }
    }

    public MessageBusy(Context context) {
        super(context, R.style.BusyDialogNoDimm);
    }

    public MessageBusy(Context context, int theme) {
        super(context, theme);
    }

    /**
     * A null argument is ignored and any exception from dismiss is swallowed, so this can be
     * called on a dialog that was never created or is already closed without throwing.
     */
    public static void destroy(MessageBusy obj) {
        try {
            if (obj!=null) obj.dismiss();
        } catch (Exception ex) {
        }
    }

    public static MessageBusy show(Context context) {
        return show(context,"",false,false,defaultColor,null);
    }

    public static MessageBusy show(Context context,Color color) {
        return show(context,"",false,false,color,null);
    }

    public static MessageBusy show(Context context,boolean dimBackground,Color color) {
        return show(context,"",false,dimBackground,color,null);
    }

    /**
     * The parameter named Color shadows the enum type name inside this method; it must be
     * non-null, because a switch on a null enum throws NullPointerException.
     */
    public static MessageBusy show(Context context, CharSequence title, boolean cancelable, boolean dimBackground, Color Color, DialogInterface.OnCancelListener cancelListener) {

        MessageBusy dialog = null;

        // With dimBackground false, this uses the same no-dim style the one-argument constructor
        // uses.
        if (dimBackground==false) dialog = new MessageBusy(context, R.style.BusyDialogNoDimm);
        else dialog = new MessageBusy(context, R.style.BusyDialogDimm);

        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);

        final ProgressBar pb = new ProgressBar(context, null, android.R.attr.progressBarStyle);

        // MULTIPLY blends the filter color with the spinner drawable's own pixels, so the visible
        // tint also depends on the drawable's base color.
        switch (Color) {
            case Red:
                pb.getIndeterminateDrawable().setColorFilter(0xffc71612, PorterDuff.Mode.MULTIPLY);
                break;
            case Green:
                pb.getIndeterminateDrawable().setColorFilter(0xff3a823d, PorterDuff.Mode.MULTIPLY);
                break;
            case Blue:
                pb.getIndeterminateDrawable().setColorFilter(0xff0b73c7, PorterDuff.Mode.MULTIPLY);
                break;
            case Orange:
                pb.getIndeterminateDrawable().setColorFilter(0xffbf7200, PorterDuff.Mode.MULTIPLY);
                break;
            case White:
                pb.getIndeterminateDrawable().setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
                break;
            case Dark:
                pb.getIndeterminateDrawable().setColorFilter(0xff424242, PorterDuff.Mode.MULTIPLY);
                break;
            case Black:
                pb.getIndeterminateDrawable().setColorFilter(0xff000000, PorterDuff.Mode.MULTIPLY);
                break;
        }

        dialog.addContentView(pb, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The dialog is already showing when returned, so callers must not expect to configure it
        // before display.
        dialog.show();

        return dialog;
    }

}
