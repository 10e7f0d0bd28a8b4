/*
 * Sends the unlock request once the second unlock question is confirmed. It fills a cDBTicket
 * unlock data object with the training flag, caja and codigo, sets UnlockTicketCompletedListener
 * to receive the result, and executes the request.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.database.cDBTicket;

public class UnlockConfirmListener implements pQuestion.OnDialogResult {
    public final TicketUnlockDialogListener dialogListener;

    public UnlockConfirmListener(final TicketUnlockDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        // The pending ticket is not sent with the request, but a null one stops the request.
        if (result == pQuestion.DialogResult.OK && this.dialogListener.pending != null) {
            cDBTicket.cCommUnlockTicket unlockTicket = new cDBTicket.cCommUnlockTicket();
            cDBTicket.cCommUnlockTicketData data = new cDBTicket.cCommUnlockTicketData();
            data.TRAINING = cMainObject.INSTANCE.getTRAINING();
            data.CAJA = this.dialogListener.caja;
            data.CODIGO = this.dialogListener.codigo;
            // The listener is set before execute, so the outcome reaches
            // UnlockTicketCompletedListener.
            unlockTicket.SetOncCommCompleted(new UnlockTicketCompletedListener(this));
            unlockTicket.execute(data);
        }
    }
}
