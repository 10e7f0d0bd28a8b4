package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;

/**
 * Checks one read result on the main thread. Only tickets in state "P" are accepted, and any other
 * state aborts the whole join.
 */
public class pPark$JoinReadCallback$JoinReadResultHandler implements Runnable {
    final pPark$JoinReadCallback callback;
    final syTickets.syResult result;
    final sdTicket ticket;

    public pPark$JoinReadCallback$JoinReadResultHandler(pPark$JoinReadCallback _callback, syTickets.syResult _result, sdTicket _ticket) {
        callback = _callback;
        result = _result;
        ticket = _ticket;
    }

    @Override
    public void run() {
        if (result==syTickets.syResult.syOK) {
            // When the result is syOK but the ticket is null, the generic recovery error is shown
            // and the receiver gets false with a null list.
            if (ticket!=null) {
                if (pBasics.isEquals("P",ticket.GetCabecera().getEstado())) {
                    // Chequear el estado del ticket, si es A o C, informar y terminar devolviendo false
                    // El ticket está en estado Pendiente se devuelve correctamente
                    callback.results.add(ticket);
                    // Advancing only happens after the current ticket has been added, so on
                    // completion results holds every ticket in list order.
                    if (callback.index<(callback.tickets.size()-1)) {
                        // Se avanza al siguiente
                        callback.park.joinTableTicketsReadReceipts(callback.tickets,callback.index+1,callback.results,callback.receipts);
                    } else {
                        // Se finaliza y devuelve true
                        if (callback.receipts!=null) callback.receipts.completed(true,callback.results);
                    }
                } else {
                    // State "A" produces its own paid-receipts message. Every other state that is
                    // not "P" falls through to the generic recovery error.
                    if (pBasics.isEquals("A",ticket.GetCabecera().getEstado())) {
                        pMessage.ShowMessage(pPark.contextOf(callback.park), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.JoinAllTicketsManyReceiptsPaid), pEnum.MessageKind.Alert, () -> {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (callback.receipts != null)
                                    callback.receipts.completed(false, null);
                            });
                        });
                    } else {
                        // This branch calls the receiver directly inside the dialog callback
                        // rather than posting it as the other branches do.
                        pMessage.ShowMessage(pPark.contextOf(callback.park), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.JoinAllTicketsErrorRecoveringTicket), pEnum.MessageKind.Alert, () -> {
                            if (callback.receipts != null)
                                callback.receipts.completed(false, null);
                        });
                    }
                    // Habría que informar de que el ticket no está en estado pendiente y terminar la ejecución devolviendo false
                }
            } else {
                pMessage.ShowMessage(pPark.contextOf(callback.park), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.JoinAllTicketsErrorRecoveringTicket), pEnum.MessageKind.Alert,()->{
                    new Handler(Looper.getMainLooper()).post(()->{
                        if (callback.receipts!=null) callback.receipts.completed(false,null);
                    });
                });
            }
        } else {
            // On a failed read the receiver gets false with a null list, not the partial results.
            pMessage.ShowMessage(pPark.contextOf(callback.park), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.JoinAllTicketsErrorRecoveringTicket), pEnum.MessageKind.Alert,()->{
                new Handler(Looper.getMainLooper()).post(()->{
                    if (callback.receipts!=null) callback.receipts.completed(false,null);
                });
            });
        }
    }
}
