/*
 * Starts a chain for a cloud order: it sets the given ticket number on the ticket header, saves
 * the ticket, and continues through ReceivedOrderCallback, which leads on to the int result held
 * here.
 */
package com.selvorix.cloud.commons.process;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.commons.persistence.order.Order;
import com.selvorix.pos.commons.persistence.sdTicket;

public class TicketNumberCallback implements GetPendingOrders.StringResultCallback {
    public final sdTicket ticket;
    public final Order order;
    public final GetPendingOrders.IntResultCallback callback;
    public final int result;

    public TicketNumberCallback(sdTicket ticket, Order order, GetPendingOrders.IntResultCallback callback, int result) {
        this.ticket = ticket;
        this.order = order;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void completed(String result) {
        if (pBasics.isNotNullAndEmpty(result)) {
            // Quotes and newlines are removed before parsing, so "\"42\"\n" becomes 42; any other
            // non-numeric text makes parseInt throw NumberFormatException.
            result = result.replaceAll("\"", "").replaceAll("\n", "");
            final int nT = Integer.parseInt(result);
            ticket.GetCabecera().setNumticket(nT);
            GetPendingOrders.saveTicket(ticket, new ReceivedOrderCallback(TicketNumberCallback.this));
        } else {
            // this.result is the stored int, because the parameter shadows the field.
            if (callback != null) callback.completed(this.result);
        }
    }
}
