package com.selvorix.pos.commons.persistence;

/**
 * The total of a ticket as its header holds it (importe).
 */
public final class TicketTotals {

    private TicketTotals() {
    }

    /**
     * The stored header amount only; no tip is added, unlike cTicket.CalcularTotal.
     */
    public static double getTotal(sdTicket ticket) {
        return ticket.GetCabecera().getImporte();
    }
}
