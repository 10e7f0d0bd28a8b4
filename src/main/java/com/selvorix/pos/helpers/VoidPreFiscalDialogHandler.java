/*
 * Continues a void only when the message box answer is true. It calls doVoid_InternalPreFiscal
 * directly on the main looper, or posts VoidPreFiscalRunnable from any other thread; a false
 * answer does nothing here.
 */
package com.selvorix.pos.helpers;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.forms.inoutMessageBox;

public class VoidPreFiscalDialogHandler implements inoutMessageBox.OnDialogResult {

    public final FiscalizeResultTask resultTask;

    public VoidPreFiscalDialogHandler(FiscalizeResultTask resultTask)
    {
        this.resultTask = resultTask;
    }

    @Override
    public void onResult(Object object, Boolean result)
    {
        // result is unboxed, so a null answer throws NullPointerException rather than being
        // treated as false.
        if (result) {
            if (Looper.myLooper() == Looper.getMainLooper())
                this.resultTask.callback.receipts.doVoid_InternalPreFiscal(
                        this.resultTask.callback.currentTicket,
                        this.resultTask.callback.newTicket,
                        this.resultTask.callback.cloudTicket);
            else
                new Handler(Looper.getMainLooper())
                        .post(new VoidPreFiscalRunnable(this));
        }
    }
}
