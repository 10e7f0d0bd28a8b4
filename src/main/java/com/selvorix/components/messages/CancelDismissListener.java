/*
 * Closes a dialog when it is cancelled; on the dialog from ProgressDialogThread.showDialog, this
 * dismissal also quits that thread's looper.
 */
package com.selvorix.components.messages;

import android.content.DialogInterface;

public class CancelDismissListener implements DialogInterface.OnCancelListener {

    public final ProgressDialogThread progressDialogThread;

    public CancelDismissListener(ProgressDialogThread progressDialogThread) {
        this.progressDialogThread = progressDialogThread;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

}
