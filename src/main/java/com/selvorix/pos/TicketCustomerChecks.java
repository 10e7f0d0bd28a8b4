/*
 * Reports whether ticket.GetCabecera().getCliente() passes pBasics.isNotNullAndEmpty; a null
 * ticket or GetCabecera result throws.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.commons.persistence.sdTicket;

public final class TicketCustomerChecks {
    public static boolean hasCustomer(sdTicket ticket) {
        return pBasics.isNotNullAndEmpty(ticket.GetCabecera().getCliente());
    }
}
