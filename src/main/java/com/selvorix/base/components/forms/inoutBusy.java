/*
 * Shows a modal busy indicator as a dialog styled with R.style.NewDialog. Every static show
 * variant funnels into the eight-argument factory, filling in an empty title and message,
 * non-cancelable behaviour and the static darkProgress flag where no value is given. The factory
 * builds either a tinted indeterminate spinner or an empty transparent layout, applies immersive
 * window settings, shows the dialog and returns it. Callers keep that instance and pass it to
 * destroy to dismiss it.
 */
package com.selvorix.base.components.forms;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.R;
import com.selvorix.components.core.CommonFunctions;
import com.selvorix.pos.themes.api.cInterface;

public class inoutBusy extends Dialog {

    /**
     * Global default spinner tint for variants without an explicit flag; true selects the themed
     * dark colour, false tints white.
     */
    public static boolean darkProgress;

    static {
        darkProgress = true;
    }

    public enum DisplayPosition {
        Top, Bottom, Center
    }

    public inoutBusy(Context context) {
        super(context, R.style.NewDialog);
    }

    /**
     * Dismissal that accepts null; any exception from dismiss is swallowed, so callers can invoke
     * it unconditionally.
     */
    public static void destroy(inoutBusy busy) {
        try {
            if (busy != null) busy.dismiss();
        } catch (Exception ignored) {}
    }

    public static inoutBusy show(Context context, boolean darkProgressN) {
        return inoutBusy.show(context, "", "", false, false, null, darkProgressN, false);
    }

    public static inoutBusy show1s(Context context) {
        return inoutBusy.show(context, "", "", false, false, null, darkProgress, false);
    }

    /**
     * Passes transparent as true, so the dialog content is an empty layout and no spinner is
     * shown.
     */
    public static inoutBusy showTransparent(Context context) {
        return inoutBusy.show(context, "", "", false, false, null, false, true);
    }

    public static inoutBusy show(Context context, CharSequence title, CharSequence message) {
        return inoutBusy.show(context, title, message, false, false);
    }

    /**
     * The indeterminate argument is passed along, but the factory sets the spinner to
     * indeterminate in every case.
     */
    public static inoutBusy show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        return inoutBusy.show(context, title, message, indeterminate, false, null, darkProgress, false);
    }

    public static inoutBusy show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
        return inoutBusy.show(context, title, message, indeterminate, cancelable, null, darkProgress, false);
    }

    public static inoutBusy show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener, boolean darkProgressN, boolean transparent) {
        inoutBusy loadingDialog = new inoutBusy(context);

        loadingDialog.setTitle(title);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setOnCancelListener(cancelListener);

        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        progressBar.setIndeterminate(true);
        LinearLayout layout = new LinearLayout(context);
        layout.setBackground(null);

        if (!darkProgressN)
            progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        else {
            progressBar.getIndeterminateDrawable().setColorFilter(cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"indeterminateprogressbardark", ""), PorterDuff.Mode.MULTIPLY);
        }

        // Only one view becomes the dialog content: the transparent path adds the background-less
        // layout in place of the progress bar.
        if (transparent)
            loadingDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        else
        loadingDialog.addContentView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Immersive settings are applied before showing, and the overridden show below applies
        // them again, so a direct show call on an instance also gets them.
        CommonFunctions.ApplyForInmersive(loadingDialog.getWindow(),loadingDialog.getWindow().getDecorView());
        loadingDialog.show();

        return loadingDialog;
    }

    @Override
    public void show() {
        CommonFunctions.ApplyForInmersive(getWindow(),getWindow().getDecorView());
        super.show();
    }
}
