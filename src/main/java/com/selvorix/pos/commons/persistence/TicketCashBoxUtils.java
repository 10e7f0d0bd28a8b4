/*
 * Appends the cash box value from a ticket header, followed by the given suffix, to a
 * StringBuilder.
 */
package com.selvorix.pos.commons.persistence;

public final class TicketCashBoxUtils {
   public static void appendCashBox(sdTicket ticket, StringBuilder sb, String suffix) {
      String caja = "";
      caja = caja + ticket.GetCabecera().getCaja();
      sb.append(caja);
      sb.append(suffix);
   }
}
