/*
 * Finishes the ticket-by-table lookup started by TableFreeListenerAlt. It closes the busy dialog
 * that the listener left open for an occupied table, then shows the ticket or an empty view.
 */
package com.selvorix.pos;

import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class TableTicketLoadCallbackAlt implements cDBTicket.OncCommCompleted {
    public final TableFreeListenerAlt listener;

    public TableTicketLoadCallbackAlt(TableFreeListenerAlt listener) {
        this.listener = listener;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        // Closed under the shared lock for every result, so the dialog is removed on failure as
        // well.
        synchronized (pSales.getBusyLock()) {
            inoutBusy.destroy(this.listener.sales.busyDialog);
            this.listener.sales.busyDialog = null;
        }

        // Only syOK with a ticket shows it, by its register and number; syOK with a null ticket
        // and any failure both prepare an empty view.
        if (result == syTickets.syResult.syOK) {
            if (ticket != null) {
                this.listener.sales.ticketView.ShowTicket(ticket.GetCabecera().getCaja(),ticket.GetCabecera().getNumticket());
            } else {
                this.listener.sales.ticketView.PreCreateNewTicket("", "", this.listener.sales.cashRegister);
            }
        } else {
            this.listener.sales.ticketView.PreCreateNewTicket("", "", this.listener.sales.cashRegister);
        }
    }
}
