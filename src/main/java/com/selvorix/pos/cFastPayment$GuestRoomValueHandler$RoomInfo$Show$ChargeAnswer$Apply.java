/*
 * Main-thread step for the answer to the room-charge question. On OK it adds an extra info line of
 * class HOTEL_HAB holding the room number to the payment's TICKET, then continues with
 * doFinalizePrePaymentContinue. Any other result ends with CobroRapidoListener(false).
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;

public class cFastPayment$GuestRoomValueHandler$RoomInfo$Show$ChargeAnswer$Apply implements Runnable {
    public final cFastPayment$GuestRoomValueHandler$RoomInfo$Show$ChargeAnswer outer;
    public final pQuestion.DialogResult result;

    public cFastPayment$GuestRoomValueHandler$RoomInfo$Show$ChargeAnswer$Apply(final cFastPayment$GuestRoomValueHandler$RoomInfo$Show$ChargeAnswer outer, final pQuestion.DialogResult result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public void run() {
        // Four outer hops lead from this answer back to the GuestRoomValueHandler.
        cFastPayment$GuestRoomValueHandler handler = outer.outer.outer.outer;
        if (result == pQuestion.DialogResult.OK) {
            sdTicketInfoExtra inf = handler.outer.TICKET.AddLineaInfoExtra();
            inf.setClase("HOTEL_HAB");
            inf.setValor(outer.outer.outer.roomNumber);
            handler.outer.doFinalizePrePaymentContinue(handler.ticketPayment);
        } else
            handler.outer.CobroRapidoListener(false);
    }
}
