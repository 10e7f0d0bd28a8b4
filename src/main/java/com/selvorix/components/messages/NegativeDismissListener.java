/*
 * Button click listener that dismisses the dialog it belongs to; which button index was clicked
 * does not change what happens.
 */
package com.selvorix.components.messages;

import android.content.DialogInterface;

public class NegativeDismissListener implements DialogInterface.OnClickListener {

    public final ProgressDialogThread dialogThread;

    public NegativeDismissListener(ProgressDialogThread dialogThread) {
        this.dialogThread = dialogThread;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

}
