/*
 * Handles the result of saving one ticket during a join and drives the save loop through the
 * ticket list by index. After syOK it saves the next ticket, or after the last one reports success
 * to the receipt listener. Any other result shows a saving-error alert and reports failure once
 * the alert is dismissed.
 */
package com.selvorix.pos;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.syncro.syTickets;

public class JoinTableSaveStepRunnable implements Runnable {

    public final pPark$JoinSaveCallback joinSaveCallback;
    public final syTickets.syResult result;

    @Override
    public void run() {
        if (this.result == syTickets.syResult.syOK) {
            // Example: with 4 tickets the last index is 3, so indexes 1 and 2 move on to the next
            // ticket and index 3 completes.
            if (this.joinSaveCallback.index < this.joinSaveCallback.tickets.size() - 1) {
                this.joinSaveCallback.park.joinTableTicketsSaveReceipts(this.joinSaveCallback.tickets, this.joinSaveCallback.index + 1, this.joinSaveCallback.receipts);
                return;
            } else {
                // A null listener ends the loop without any notice.
                if (this.joinSaveCallback.receipts != null) {
                    this.joinSaveCallback.receipts.completed(true);
                }
                return;
            }
        }
        Context context = pPark.contextOf(this.joinSaveCallback.park);
        String languageString = cCommon.getLanguageString(R.string.Informacion_al_usuario);
        String languageString2 = cCommon.getLanguageString(R.string.JoinAllTicketsErrorSaving);
        pEnum.MessageKind messageKind = pEnum.MessageKind.Alert;
        // Captured before the dialog so that the deferred dismiss action reports to the same
        // listener.
        final pPark.IJoinTableTicketsSaveReceipt receipt = this.joinSaveCallback.receipts;
        pMessage.ShowMessage(context, languageString, languageString2, messageKind,
                () -> new Handler(Looper.getMainLooper()).post(() -> {
                    if (receipt != null) {
                        receipt.completed(false);
                    }
                }));
    }

    public JoinTableSaveStepRunnable(pPark$JoinSaveCallback joinSaveCallback, syTickets.syResult resultado) {
        this.joinSaveCallback = joinSaveCallback;
        this.result = resultado;
    }
}
