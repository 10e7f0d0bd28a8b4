/*
 * Reacts to a fully loaded ticket by voiding it, unless it still carries payments. A null ticket
 * is ignored. A ticket with active or inherited payments only gets a warning alert, which is
 * posted to the main looper, and the ticket is left as it is. Any other ticket is voided through
 * the shared cTicket instance. A receipt log entry is then written and the park's ticket list is
 * refreshed, with the park reached through
 * fiscalStatus.printerHandler.confirmListener.deleteHandler.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.components.sales.cTicketViewAdapterV3;

public class pPark$DeleteTicketHandler$DeleteConfirmListener$DeleteConfirmHandler$FiscalStatusHandler$DeleteTicketListener implements cTicketViewAdapterV3.OnProductoTicketListener {
    final FiscalStatusHandler fiscalStatus;

    public pPark$DeleteTicketHandler$DeleteConfirmListener$DeleteConfirmHandler$FiscalStatusHandler$DeleteTicketListener(FiscalStatusHandler _fiscalStatus) {
        fiscalStatus = _fiscalStatus;
    }

    @Override
    public void onTicketReaded(sdTicket ticket) {
        // Llega el ticket completo (para obtener los detalles si se necesitan ...
        if (ticket != null) {
            // A paid ticket must not be voided, so this return keeps the void, the log entry and
            // the refresh from running.
            if (ticket.hasActiveOrInheritedPayments()) {
                // Mostrar mensaje al usuario
                new Handler(Looper.getMainLooper()).post(() -> pMessage.ShowMessage(
                        pPark.contextOf(fiscalStatus.printerHandler.confirmListener.deleteHandler.park),
                        cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                        cComponentsCommon.INSTANCE.getMasterLanguageString("TICKET_WITH_PAYMENTS_CANT_BE_DELETED"),
                        pEnum.MessageKind.Alert
                ));
                return;
            }

            cTicket.getzTicket().VoidTicket(ticket);
            // The log detail joins the terminal and the receipt number, for example "Terminal=2;
            // Receipt=15".
            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + ticket.GetCabecera().getCaja() + "; Receipt=" + ticket.GetCabecera().getNumticket());
            pPark.refreshTickets(fiscalStatus.printerHandler.confirmListener.deleteHandler.park);
        }
    }

    @Override
    public void onTicketChanged(sdTicket ticket) {

    }

}
