/*
 * Applies progress updates posted as Messages built by ProgressDialog.setMessage: arg1 picks the
 * action, arg2 carries a number, obj a string. Each case skips when its view or the dialog is
 * null.
 */
package com.selvorix.components.messages;

import android.os.Handler;
import android.os.Message;

public class ProgressMessageHandler extends Handler {
    public final ProgressDialogThread progressDialogThread;

    public ProgressMessageHandler(ProgressDialogThread progressDialogThread) {
        // Handler() binds to the looper of the constructing thread and throws where that thread
        // has none.
        super();
        this.progressDialogThread = progressDialogThread;
    }

    @Override
    public void handleMessage(Message msg) {
        // Example: setMessage(11, 40L) gives arg1 11 and arg2 40, so pb1 shows 40 of its max;
        // unlisted codes fall to default and are ignored.
        switch (msg.arg1) {
            case 30:
                if (ProgressDialog.alertDialog != null) {
                    // Dismissing fires the listener set in ProgressDialogThread.run, which ends
                    // that thread's looper.
                    ProgressDialog.alertDialog.dismiss();
                }
                break;
            case 10:
                if (ProgressDialog.pb1 != null) {
                    ProgressDialog.pb1.setMax(msg.arg2);
                }
                break;
            case 11:
                if (ProgressDialog.pb1 != null) {
                    ProgressDialog.pb1.setProgress(msg.arg2);
                }
                break;
            case 12:
                if (ProgressDialog.tv1 != null) {
                    ProgressDialog.tv1.setText((String) msg.obj);
                }
                break;
            case 13:
                if (ProgressDialog.tv11 != null) {
                    ProgressDialog.tv11.setText((String) msg.obj);
                }
                break;

            // Codes 20 to 23 act on the same bar and labels as 10 to 13.
            case 20:
                if (ProgressDialog.pb1 != null) {
                    ProgressDialog.pb1.setMax(msg.arg2);
                }
                break;

            case 21:
                if (ProgressDialog.pb1 != null) {
                    ProgressDialog.pb1.setProgress(msg.arg2);
                }
                break;

            case 22:
                if (ProgressDialog.tv1 != null) {
                    ProgressDialog.tv1.setText((String) msg.obj);
                }
                break;

            case 23:
                if (ProgressDialog.tv11 != null) {
                    ProgressDialog.tv11.setText((String) msg.obj);
                }
                break;

            default:
                break;
        }
    }
}
