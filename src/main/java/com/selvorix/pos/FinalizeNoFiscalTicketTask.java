/*
 * Runs on the main thread after the save-error message box is answered, and finalizes the
 * handler's source ticket through cFastPayment.finalizeNoFiscalTicket.
 */
package com.selvorix.pos;

public class FinalizeNoFiscalTicketTask implements Runnable {
    public final SaveErrorDialogResult dialogResult;

    public FinalizeNoFiscalTicketTask(SaveErrorDialogResult dialogResult) {
        this.dialogResult = dialogResult;
    }

    @Override
    public void run() {
        // Execute the main logic after the dialog is dismissed
        dialogResult.dialogTask.handler.fastPayment.finalizeNoFiscalTicket(
                dialogResult.dialogTask.handler.sourceTicket
        );
    }
}
