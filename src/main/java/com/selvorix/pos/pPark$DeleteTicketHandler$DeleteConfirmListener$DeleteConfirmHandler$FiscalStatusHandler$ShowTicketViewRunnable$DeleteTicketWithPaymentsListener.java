/*
 * Listener that the ticket view opened by ShowTicketViewRunnable calls once it has read the full
 * ticket; it decides whether that ticket can be voided. A null ticket is ignored. A ticket with
 * active or inherited payments only gets a warning, posted to the main looper, and is left
 * untouched. Any other ticket is voided, logged under receipts with its terminal and number, and
 * then the park's list is refreshed. onTicketChanged does nothing.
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

public class pPark$DeleteTicketHandler$DeleteConfirmListener$DeleteConfirmHandler$FiscalStatusHandler$ShowTicketViewRunnable$DeleteTicketWithPaymentsListener implements cTicketViewAdapterV3.OnProductoTicketListener {
    final pPark$DeleteTicketHandler$DeleteConfirmListener$DeleteConfirmHandler$FiscalStatusHandler$ShowTicketViewRunnable runnable;

    public pPark$DeleteTicketHandler$DeleteConfirmListener$DeleteConfirmHandler$FiscalStatusHandler$ShowTicketViewRunnable$DeleteTicketWithPaymentsListener(pPark$DeleteTicketHandler$DeleteConfirmListener$DeleteConfirmHandler$FiscalStatusHandler$ShowTicketViewRunnable _runnable) {
        runnable = _runnable;
    }

    /**
     * Builds the alert from the park's context and the translated title and body. It is a separate
     * method so that it can be posted as a method reference.
     */
    private void showPaymentsWarning() {
        pMessage.ShowMessage(
                pPark.contextOf(runnable.fiscalStatus.printerHandler.confirmListener.deleteHandler.park),
                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("TICKET_WITH_PAYMENTS_CANT_BE_DELETED"),
                pEnum.MessageKind.Alert);
    }

    @Override
    public void onTicketReaded(sdTicket ticket) {
        // Llega el ticket completo (para obtener los detalles si se necesitan ...
        if (ticket != null) {
            // Returning here keeps a ticket with payments from ever reaching VoidTicket.
            if (ticket.hasActiveOrInheritedPayments()) {
                // Mostrar mensaje al usuario
                new Handler(Looper.getMainLooper()).post(this::showPaymentsWarning);
                return;
            }

            // VoidTicket, then the log, then the ticket list refresh. The park is notified only after the
            // void has been issued.
            cTicket.getzTicket().VoidTicket(ticket);
            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + ticket.GetCabecera().getCaja() + "; Receipt=" + ticket.GetCabecera().getNumticket());
            pPark.refreshTickets(runnable.fiscalStatus.printerHandler.confirmListener.deleteHandler.park);
        }
    }

    @Override
    public void onTicketChanged(sdTicket ticket) {

    }

}
