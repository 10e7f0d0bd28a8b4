/*
 * Handles the answer to the undo-split question. On OK it asks cDBTicket.cCommUnlockTicket to
 * unlock the original ticket, identified by caja and codigo, and hands the result to
 * UnlockCallback. That callback may unlock the second ticket before the activity closes.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.database.cDBTicket;

public class DiscardDialogListener implements pQuestion.OnDialogResult {

    public final pSplitReceipt receipt;

    public DiscardDialogListener(final pSplitReceipt receipt){
        this.receipt = receipt;
    }

    @Override
    public void onResult(Object result, pQuestion.DialogResult dialogResult) {
        if (dialogResult == pQuestion.DialogResult.OK) {
            cDBTicket.cCommUnlockTicketData wData = new cDBTicket.cCommUnlockTicketData();

            // getCaja only returns receipt.caja, the value read from the CAJA extra in onCreate.
            wData.CAJA = pSplitReceipt.getCaja(this.receipt);
            wData.CODIGO = this.receipt.codigo;
            wData.TRAINING = cMainObject.INSTANCE.getTRAINING();

            cDBTicket.cCommUnlockTicket wCom = new cDBTicket.cCommUnlockTicket();
            wCom.SetOncCommCompleted(new UnlockCallback(this));
            wCom.execute(wData);

            sdTicket mticket = this.receipt.ticketNuevo;
        }
    }
}
