/*
 * Click listener that dismisses its dialog on any click, whatever button index arrives; the
 * constructor only stores the given thread.
 */
package com.selvorix.components.messages;

import android.content.DialogInterface;

public class PositiveDismissListener implements DialogInterface.OnClickListener {

    public final ProgressDialogThread dialogThread;


    public PositiveDismissListener(ProgressDialogThread dialogThread) {
        this.dialogThread = dialogThread;

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        dialogInterface.dismiss();
    }
}
