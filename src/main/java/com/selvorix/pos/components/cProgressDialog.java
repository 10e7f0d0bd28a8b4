/*
 * Shows a non-cancelable progress dialog with two pairs of texts and two progress bars, and lets
 * other threads update it by message. CreateProgressDialog starts a thread that prepares a Looper,
 * builds a Handler on it, inflates and shows the dialog, then loops. The views, the dialog and the
 * handler are kept in static fields that the handler and the other methods share. Callers build
 * messages with setMessage, send them to handler, and finish with DestroyProgressDialog, which
 * dismisses the dialog and quits the looper so the thread ends.
 */
package com.selvorix.pos.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.themes.api.cInterface;

@SuppressLint("HandlerLeak")
public class cProgressDialog {
    public static Button bt;
    /**
     * Thread that owns the dialog's looper; each CreateProgressDialog call overwrites it.
     */
    public static Thread th;
    @SuppressLint("StaticFieldLeak")
    public static TextView tv1, tv11, tv2, tv22;
    public static ProgressBar pb1, pb2;
    /**
     * Stays null until the dialog thread assigns it, so callers must not send before then.
     */
    public static android.os.Handler handler = null;
    public static AlertDialog alertDialog;
    public static AlertDialog.Builder builder;

    /**
     * Kept for callers only. The handler routes by the parameter it captured, so changing this
     * field later does not affect a dialog already created.
     */
    public static boolean alternateMapping = false;
    public static void CreateProgressDialog(String strTitle, final boolean alternateMapping) {
        cProgressDialog.alternateMapping = alternateMapping;
        th = new Thread(){
            @Override
            public void run(){
                // Must run before the Handler is built, because a Handler created without a looper
                // argument binds to the calling thread's looper and fails if there is none.
                Looper.prepare();

                // arg1 selects the target: 10/11 max/progress of the first bar, 12/13 first texts,
                // 20/21 max/progress of the second bar, 22/23 second texts, 30 dismisses the dialog
                handler = new Handler(){
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void handleMessage(Message msg){
                        // Example: setMessage(11, 42) sets the first bar's progress to 42, and
                        // setMessage(22, "x") puts x in tv2.
                        if (!alternateMapping) {
                            switch (msg.arg1) {
                                case 12:
                                    if (tv1!=null)
                                        tv1.setText((String)msg.obj);
                                    break;
                                case 13:
                                    if (tv11!=null)
                                        tv11.setText((String)msg.obj);
                                    break;
                                case 22:
                                    if (tv2!=null)
                                        tv2.setText((String)msg.obj);
                                    break;
                                case 23:
                                    if (tv22!=null)
                                        tv22.setText((String)msg.obj);
                                    break;
                                case 10:
                                    if (pb1!=null)
                                        pb1.setMax(msg.arg2);
                                    break;
                                case 11:
                                    if (pb1!=null)
                                        pb1.setProgress(msg.arg2);
                                    break;
                                case 20:
                                    if (pb2!=null)
                                        pb2.setMax(msg.arg2);
                                    break;
                                case 21:
                                    if (pb2!=null)
                                        pb2.setProgress(msg.arg2);
                                    break;
                                // Only dismisses the dialog; the looper keeps running until
                                // DestroyProgressDialog quits it.
                                case 30:
                                    if (alertDialog!=null) {
                                        alertDialog.dismiss();
                                    }
                                    break;
                            }
                        }
                        else {
                            // second-set messages are routed to the first bar and texts
                            switch (msg.arg1) {
                                case 12:
                                    if (tv1!=null)
                                        tv1.setText((String)msg.obj);
                                    break;
                                case 13:
                                    if (tv11!=null)
                                        tv11.setText((String)msg.obj);
                                    break;
                                case 22:
                                    if (tv1!=null)
                                        tv1.setText((String)msg.obj);
                                    break;
                                case 23:
                                    if (tv11!=null)
                                        tv11.setText((String)msg.obj);
                                    break;
                                case 10:
                                    if (pb1!=null)
                                        pb1.setMax(msg.arg2);
                                    break;
                                case 11:
                                    if (pb1!=null)
                                        pb1.setProgress(msg.arg2);
                                    break;
                                // With this mapping, setMessage(20, 500) and setMessage(10, 500)
                                // both set the first bar's maximum to 500.
                                case 20:
                                    if (pb1!=null)
                                        pb1.setMax(msg.arg2);
                                    break;
                                case 21:
                                    if (pb1!=null)
                                        pb1.setProgress(msg.arg2);
                                    break;
                                case 30:
                                    if (alertDialog!=null) {
                                        alertDialog.dismiss();
                                    }
                                    break;
                            }
                        }
                    }
                };
                // The views are inflated and the dialog is shown on this thread, so all later view
                // updates must go through its handler.
                cMainObject mainObject = cMainObject.INSTANCE;
                LayoutInflater inflater = (LayoutInflater) mainObject.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.databaseupdatedialog, null);

                tv1 = layout.findViewById(R.id.tv1);
                tv11 = layout.findViewById(R.id.tv11);
                tv2 = layout.findViewById(R.id.tv2);
                tv22 = layout.findViewById(R.id.tv22);
                if (!pBasics.isPlus30()) {
                    tv1.setTextColor(Color.WHITE);
                    tv11.setTextColor(Color.WHITE);
                    tv2.setTextColor(Color.WHITE);
                    tv22.setTextColor(Color.WHITE);
                    TextView tvt = layout.findViewById(R.id.tv0);
                    tvt.setTextColor(Color.WHITE);
                }

                pb1 = layout.findViewById(R.id.pb1);
                pb2 = layout.findViewById(R.id.pb2);
                LinearLayout progarea = layout.findViewById(R.id.linearLayout3);
                // The linearLayout3 area and the second bar start hidden under both mappings, and
                // nothing in this class shows them again.
                progarea.setVisibility(View.GONE);
                pb2.setVisibility(View.GONE);

                tv1.setText("");
                tv11.setText("");
                tv2.setText("");
                tv22.setText("");
                // Both bars start at 0 of 0 until messages 10 or 20 set a maximum.
                pb1.setMax(0);
                pb1.setProgress(0);
                pb2.setMax(0);
                pb2.setProgress(0);
                // Both bars are tinted with the theme's floating_action_button_color. SRC_IN keeps
                // the drawable's shape and replaces its color.
                pb1.getProgressDrawable().setColorFilter(cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"floating_action_button_color",""), PorterDuff.Mode.SRC_IN);
                pb2.getProgressDrawable().setColorFilter(cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"floating_action_button_color",""), PorterDuff.Mode.SRC_IN);

                TextView tvt = layout.findViewById(R.id.tv0);
                tvt.setText(strTitle);

                builder = new AlertDialog.Builder(mainObject.getContext(),psCommon.currentPragma.getDialogStyle());
                // Cancel is turned off on both the builder and the dialog, so back presses and
                // outside touches do not close it. It closes only through message 30 or
                // DestroyProgressDialog.
                builder.setCancelable(false);
                builder.setView(layout);

                alertDialog = builder.create();
                alertDialog.setCancelable(false);
                // If a cancel still happens, this listener just dismisses the dialog.
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }}
                );
                alertDialog.show();

                // Blocks here, dispatching messages to handler until DestroyProgressDialog calls
                // quitSafely; then run returns and the thread ends.
                Looper.loop();
            }
        };
        th.start();

        // Gives the new thread time to assign handler and show the dialog before the caller starts
        // sending; nothing else waits for it, and an interruption only prints the stack trace.
        try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
    }

    /**
     * Dismisses the dialog from the calling thread and clears alertDialog. handler stays non-null.
     * quitSafely lets messages that are already due run before the loop ends, and any later send
     * to that handler returns false.
     */
    public static void DestroyProgressDialog(){
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (handler != null) {
            handler.getLooper().quitSafely();
        }
    }

    /**
     * Use this for the text codes 12, 13, 22 and 23; arg2 stays 0.
     */
    public static Message setMessage(int tipoEvento, String hl){
        Message m = new Message();
        m.arg1 = tipoEvento;
        m.obj = hl;
        return m;
    }
    /**
     * Use this for the max and progress codes 10, 11, 20 and 21, and obj stays null. The long is
     * narrowed to int, so 3000000000 becomes -1294967296.
     */
    public static Message setMessage(int tipoEvento, long numero){
        Message m = new Message();
        m.arg1 = tipoEvento;
        m.arg2 = (int)numero;
        return m;
    }
}
