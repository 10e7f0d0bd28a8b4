/*
 * Runs doVoid_InternalPreFiscal for VoidPreFiscalDialogHandler once posted to the main looper,
 * taking the current, new and cloud tickets from the handler's FiscalizeResultTask callback at run
 * time, not at post time.
 */
package com.selvorix.pos.helpers;

public class VoidPreFiscalRunnable  implements Runnable {

    public final VoidPreFiscalDialogHandler dialogHandler;

    public VoidPreFiscalRunnable(VoidPreFiscalDialogHandler dialogHandler)
    {
        this.dialogHandler = dialogHandler;
    }

    @Override
    public void run()
    {
        this.dialogHandler.resultTask.callback.receipts.doVoid_InternalPreFiscal(
                this.dialogHandler.resultTask.callback.currentTicket,
                this.dialogHandler.resultTask.callback.newTicket,
                this.dialogHandler.resultTask.callback.cloudTicket);
    }
}
