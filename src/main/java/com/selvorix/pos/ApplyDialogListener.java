/*
 * Handles the answer to the confirm-split question. On OK it either saves the current ticket
 * through cDBTicket.cCommSaveTicket or deletes it through cDBTicket.cCommDeleteTicket when none of
 * its lines has estado "A". Each command reports to a callback (SaveCallback or DeleteCallback)
 * that holds this listener and reaches the activity through the public receipt field.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.database.cDBTicket;

public class ApplyDialogListener implements pQuestion.OnDialogResult {

    public final pSplitReceipt receipt;

    public ApplyDialogListener(final pSplitReceipt receipt){
        this.receipt = receipt;
    }

    @Override
    public void onResult(Object result, pQuestion.DialogResult dialogResult) {
        if (dialogResult == pQuestion.DialogResult.OK) {
            // Only lines with estado "A" count. A ticket whose lines were all moved away, each
            // marked "D" by moveLine, is deleted rather than saved.
            if (receipt.getTicketActualLineasCount() > 0) {
                cDBTicket.cCommSaveTicketData wData = new cDBTicket.cCommSaveTicketData();
                wData.TICKET = receipt.ticketActual;
                wData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                wData.UNLOCK = true;
                cDBTicket.cCommSaveTicket wCom = new cDBTicket.cCommSaveTicket();
                wCom.SetOncCommCompleted(new SaveCallback(this));
                wCom.execute(wData);
            } else {
                cDBTicket.cCommDeleteTicketData wData = new cDBTicket.cCommDeleteTicketData();
                wData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                wData.CAJA = this.receipt.caja;
                wData.CODIGO = this.receipt.codigo;
                wData.PRINTKITCHEN = false;

                cDBTicket.cCommDeleteTicket wCom = new cDBTicket.cCommDeleteTicket();
                wCom.SetOncCommCompleted(new DeleteCallback(this));
                wCom.execute(wData);
            }
        }
    }
}
