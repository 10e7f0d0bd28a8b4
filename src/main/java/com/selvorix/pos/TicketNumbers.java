/*
 * Shortcut that reads the number stored in a ticket's header through GetCabecera.
 */
package com.selvorix.pos;

import com.selvorix.pos.commons.persistence.sdTicket;

public final class TicketNumbers {

    public static int getTicketNumber(sdTicket ticket) {
        return ticket.GetCabecera().getNumticket();
    }
}
