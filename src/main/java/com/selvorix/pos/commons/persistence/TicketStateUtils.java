/*
 * Tells whether a ticket header's state matches the given value, comparing them with
 * pBasics.isEquals.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;

public final class TicketStateUtils {
   public static boolean hasState(sdTicket ticket, String state) {
      return pBasics.isEquals(ticket.GetCabecera().getEstado(), state);
   }
}
