/*
 * Runs, on the main thread, one step of deleting a list of tickets one after another. On syOK it
 * either asks the park to delete the next ticket or, after the last one, reports true to the
 * receiver. Any other result shows an alert, and the alert's callback posts false to the receiver.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.syncro.syTickets;

public class pPark$JoinDeleteCallback$JoinDeleteResultHandler implements Runnable {
    final pPark$JoinDeleteCallback callback;
    final syTickets.syResult result;

    public pPark$JoinDeleteCallback$JoinDeleteResultHandler(pPark$JoinDeleteCallback _callback, syTickets.syResult _result) {
        callback = _callback;
        result = _result;
    }

    @Override
    public void run() {
        if (result==syTickets.syResult.syOK) {
            // With 3 tickets, index 0 and index 1 advance; at index 2 the test 2<2 fails and the
            // run completes. An empty list gives 0<-1, which is false, so the run completes at
            // once.
            if (callback.index<(callback.tickets.size()-1)) {
                // Se avanza al siguiente
                callback.park.joinTableTicketsDeleteReceipts(callback.tickets,callback.index+1,callback.receipts);
            } else {
                // Se finaliza y devuelve true
                if (callback.receipts!=null) callback.receipts.completed(true);
            }
        } else {
            pMessage.ShowMessage(pPark.contextOf(callback.park), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.JoinAllTicketsErrorDeletingTicket), pEnum.MessageKind.Alert,()->{
                new Handler(Looper.getMainLooper()).post(()->{
                    if (callback.receipts!=null) callback.receipts.completed(false);
                });
            });
        }
    }
}
