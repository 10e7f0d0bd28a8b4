/*
 * Shows an update notice as an AlertDialog whose body is a WebView loading the message as a URL,
 * with a header caption and two buttons labelled from resources, and reports the user's choice as
 * a Boolean through OnDialogResult. The constructor stores caption, message, context and callback.
 * Run goes to RunNoModal, which inflates the layout, calls populateView, wires the buttons and
 * shows the dialog. Every outcome, including RunHidden and a missing inflater, ends in
 * DialogResult, which forwards only when a callback is set. The context must be an Activity, since
 * RunNoModal casts it to size the dialog.
 */
package com.selvorix.components.updates;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NotificationBox {

    public interface OnDialogResult {
        void onResult(Object sender, Boolean DialogResult);
    }

    public String caption;
    public String message;
    protected Context context;
    public OnDialogResult onDialogResult = null;

    public void setCaption (String cpt) { this.caption = cpt; }
    public void setMessage (String msg) {
        // A null message becomes a fixed placeholder text, so this setter never stores null.
        if (msg==null) this.message = "No definido"; else this.message = msg;
    }

    public String getCaption() { return this.caption; }
    public String getMessage() { return this.message; }

    public void setOnDialogResult(OnDialogResult result) {
        this.onDialogResult = result;
    }

    public NotificationBox(String caption, String Message, Context context, OnDialogResult OnDialogResult) {
        this.setCaption(caption);
        this.setMessage(Message);
        this.context = context;
        this.setOnDialogResult(OnDialogResult);
    }

    /**
     * Fills a fresh DisplayMetrics from the default display of the context's window service and
     * returns it.
     */
    public static DisplayMetrics getDeviceMetrics(Context context)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Single exit point for results: true for OK or a hidden run, false for the cancel button, a
     * cancelled dialog or a missing inflater. With no callback set, the result is dropped.
     */
    public void DialogResult (Object sender, Boolean result) {
        if (onDialogResult != null) onDialogResult.onResult(sender, result);
    }

    public void Run() {
        RunNoModal();
    }

    /**
     * Skips all UI and reports true at once, as if the user had pressed OK.
     */
    public void RunHidden() {
        DialogResult(this, true);
    }
    public void RunNoModal() {
        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.context,com.selvorix.components.messages.R.style.fposDialog);
        LayoutInflater inflater = com.selvorix.components.core.CommonFunctions.getLayoutInflater(this.context);


        // Without an inflater no dialog can be built, so the caller gets false instead of waiting
        // for a result that never comes.
        if (inflater == null) {
            DialogResult(this, Boolean.valueOf(false));
            return;
        }

        final View dialog_layout = inflater.inflate(R.layout.notificationbox_commonlayout, null);

        builder.setView(dialog_layout);
        populateView(dialog_layout);

        // Because setCancelable(false) follows, back presses and outside taps do not cancel, so
        // this listener only reports false if the dialog is cancelled some other way. The sender
        // passed here and in the button listeners is the anonymous listener object, not this
        // NotificationBox.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DialogResult(this, Boolean.valueOf(false));
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);

        // Looper.prepare throws when the thread already has a Looper, as the main thread does. The
        // empty catch lets the same code run from either kind of thread.
        try {
            Looper.prepare();
        } catch (Exception ex) {}

        // The buttons are wired after create() because their listeners need this dialog instance
        // to dismiss it. Each click reports its result before dismissing.
        final AlertDialog dialog = builder.create();

        ((Button)dialog_layout.findViewById(R.id.common_button_ok)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogResult(this, Boolean.valueOf(true));
                dialog.dismiss();
            }
        });

        ((Button)dialog_layout.findViewById(R.id.common_button_cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogResult(this, Boolean.valueOf(false));
                dialog.dismiss();
            }
        });

        dialog.show();

        // Sizing runs after show(). In portrait only, the dialog takes the full width and height
        // of the Activity window's visible frame, so a 1080x1920 frame gives a 1080x1920 dialog.
        // Landscape keeps the theme's size.
        Rect displayRectangle = new Rect();
        Window window = ((Activity) this.context).getWindow();

        com.selvorix.components.core.CommonFunctions.Companion.ScreenOrientation currentOrientation = com.selvorix.components.core.CommonFunctions.getScreenOrientation(this.context);

        if (currentOrientation == com.selvorix.components.core.CommonFunctions.Companion.ScreenOrientation.Portrait) {
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            dialog.getWindow().setLayout((int) (displayRectangle.width() * 1.0), (int) (displayRectangle.height() * 1.0));
        }
    }


    /**
     * Button labels come from core string resources. A null or empty label hides its button, and a
     * label equal to "*HIDE*" is set and then hidden, so the resources alone can suppress either
     * button.
     */
    public final void populateView(View v) {

        ((LinearLayout)v.findViewById(R.id.common_layout_header)).setBackgroundResource(R.drawable.notificationbox_header);
        ((TextView)v.findViewById(R.id.common_question_caption)).setText(this.getCaption());

        int drawable2Use = com.selvorix.components.messages.R.drawable.btn_fpos_thin_green;

        String botonOK = context.getResources().getString(com.selvorix.components.core.R.string.Actualizar);
        String botonCancelar = context.getResources().getString(com.selvorix.components.core.R.string.MasTarde);

        if (com.selvorix.components.core.CommonFunctions.isNotNullAndEmpty(botonOK)) {
            ((Button)v.findViewById(R.id.common_button_ok)).setBackgroundResource(drawable2Use);
            ((Button)v.findViewById(R.id.common_button_ok)).setVisibility(View.VISIBLE);
            ((Button)v.findViewById(R.id.common_button_ok)).setText(botonOK);
            if (com.selvorix.components.core.CommonFunctions.isEquals("*HIDE*",botonOK))
                ((Button)v.findViewById(R.id.common_button_ok)).setVisibility(View.GONE);
        } else {
            ((Button)v.findViewById(R.id.common_button_ok)).setVisibility(View.GONE);
        }

        if (com.selvorix.components.core.CommonFunctions.isNotNullAndEmpty(botonCancelar)) {
            ((Button)v.findViewById(R.id.common_button_cancel)).setBackgroundResource(com.selvorix.components.messages.R.drawable.btn_fpos_thin_orange);
            ((Button)v.findViewById(R.id.common_button_cancel)).setVisibility(View.VISIBLE);
            ((Button)v.findViewById(R.id.common_button_cancel)).setText(botonCancelar);
            if (com.selvorix.components.core.CommonFunctions.isEquals("*HIDE*",botonCancelar))
                ((Button)v.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
        } else {
            ((Button)v.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
        }
        ((WebView)v.findViewById(R.id.webcontent)).loadUrl(this.getMessage());

        // Small screens get smaller web text: 5.0 inches sets a 75% text zoom, while 6.0 inches
        // keeps the WebView default.
        double inches = com.selvorix.components.core.CommonFunctions.GetScreenInches();
        if (inches<=5.5)
        ((WebView)v.findViewById(R.id.webcontent)).getSettings().setTextZoom(75);
    }
}
