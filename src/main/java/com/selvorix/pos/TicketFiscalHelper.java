/*
 * Returns getNumfiscal() from the object that the ticket's GetCabecera() returns.
 */
package com.selvorix.pos;

import com.selvorix.pos.commons.persistence.sdTicket;

public final class TicketFiscalHelper {
    public static int getFiscalNumber(sdTicket ticket) {
        return ticket.GetCabecera().getNumfiscal();
    }
}
