package com.selvorix.components.messages;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.components.core.CommonVariables;

/**
 * Holds the single progress dialog and its views in static fields, so only one dialog can be
 * tracked at a time; a second create overwrites the references of the first.
 */
public class ProgressDialog {

    public static AlertDialog.Builder builder;
    public static AlertDialog alertDialog;
    public static Handler handler;

    public static ProgressBar pb1;
    public static ProgressBar pb2;
    public static TextView tv1;
    public static TextView tv11;
    public static TextView tv2;
    public static TextView tv22;
    public static Button bt;
    public static Thread th;
    public static boolean cancelable;

    public static void CreateProgressDialog(String text, boolean cancelable) {
        ProgressDialog.cancelable = cancelable;
        th = new ProgressDialogThread(text);
        // the messages the caller posts at once find a handler (showDialog makes its own later)
        handler = new ProgressMessageHandler((ProgressDialogThread) th);
        th.start();


        // The pause gives the dialog thread time to inflate the layout before the caller starts
        // posting messages; it does not wait for the dialog to be shown.
        try {
            // Espera 100 ms tras lanzar el hilo del diálogo
            Thread.sleep(100);
        } catch (InterruptedException interruptedException) {
            if (CommonVariables.INSTANCE.isExtendedLog()) {
                interruptedException.printStackTrace();
            }
        }
    }

    static public void DestroyProgressDialog() {

        // Safe to call repeatedly: after the first dismissal the field is null and later calls do
        // nothing.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    public static Message setMessage(int idx, String caption) {
        Message msg = new Message();
        msg.arg1 = idx;
        msg.obj = caption;
        return msg;
    }

    /**
     * The long is narrowed to int, so values above Integer.MAX_VALUE wrap; for example 3000000000
     * becomes -1294967296.
     */
    public static Message setMessage(int idx, long value) {
        Message msg = new Message();
        msg.arg1 = idx;
        msg.arg2 = (int) value;
        return msg;
    }
}
