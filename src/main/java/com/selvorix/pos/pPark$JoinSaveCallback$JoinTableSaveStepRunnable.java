/*
 * Runs, on the main thread, one step of saving a list of tickets one after another. On syOK it
 * moves to the next index through joinTableTicketsSaveReceipts, or reports true after the last
 * ticket. Any other result shows an alert whose callback posts false to the receiver.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.syncro.syTickets;

public class pPark$JoinSaveCallback$JoinTableSaveStepRunnable implements Runnable {
    final pPark$JoinSaveCallback callback;
    final syTickets.syResult result;

    public pPark$JoinSaveCallback$JoinTableSaveStepRunnable(pPark$JoinSaveCallback _callback, syTickets.syResult _result) {
        callback = _callback;
        result = _result;
    }

    @Override
    public void run() {
        if (result==syTickets.syResult.syOK) {
            // With 2 tickets, index 0 goes on to index 1; at index 1 the test 1<1 fails and the
            // run reports true.
            if (callback.index<(callback.tickets.size()-1)) {
                // Se avanza al siguiente
                callback.park.joinTableTicketsSaveReceipts(callback.tickets,callback.index+1,callback.receipts);
            } else {
                // Se finaliza y devuelve true
                if (callback.receipts!=null) callback.receipts.completed(true);
            }
        } else {
            pMessage.ShowMessage(pPark.contextOf(callback.park), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.JoinAllTicketsErrorDeletingTicket), pEnum.MessageKind.Alert, ()->{
                // When the receiver is null, no result is reported.
                new Handler(Looper.getMainLooper()).post(()->{
                    if (callback.receipts!=null) callback.receipts.completed(false);
                });
            });
        }
    }
}
