/*
 * Listener for the save-error message box. Whatever the user answers, including a null accepted
 * value, it posts a FinalizeNoFiscalTicketTask to the main looper.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.forms.inoutMessageBox;

public class SaveErrorDialogResult implements inoutMessageBox.OnDialogResult {
    public final SaveErrorDialogTask dialogTask;

    public SaveErrorDialogResult(SaveErrorDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public void onResult(Object sender, Boolean accepted) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new FinalizeNoFiscalTicketTask(this));
    }
}
