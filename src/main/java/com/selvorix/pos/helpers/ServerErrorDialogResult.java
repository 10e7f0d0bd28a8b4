/*
 * Handles the answer to the server-not-found dialog for engines that cannot sign asynchronously.
 * Yes retries doVoid_InternalPreFiscal, directly on the main thread or through
 * RetryVoidPreFiscalTask; No takes no action.
 */
package com.selvorix.pos.helpers;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.forms.inoutMessageBox;

public class ServerErrorDialogResult implements inoutMessageBox.OnDialogResult {
    public final FiscalizeResultTask task;

    public ServerErrorDialogResult(FiscalizeResultTask task) {
        this.task = task;
    }

    @Override
    public void onResult(Object dialog, Boolean result) {
        if (result) {
            if (Looper.myLooper() == Looper.getMainLooper()){
                task.callback.receipts.doVoid_InternalPreFiscal(task.callback.currentTicket,task.callback.newTicket,task.callback.cloudTicket);
            } else {
                new Handler(Looper.getMainLooper()).post(new RetryVoidPreFiscalTask(this));
            }
        }
    }
}
