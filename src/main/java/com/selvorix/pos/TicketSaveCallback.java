/*
 * Completion callback for ZoneTableFreeListener, reaching the sales screen through
 * listener.zoneHandler.sales. It closes the busy dialog under the shared lock, then shows the
 * returned ticket or prepares an empty ticket view.
 */
package com.selvorix.pos;

import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class TicketSaveCallback implements cDBTicket.OncCommCompleted {
    public final ZoneTableFreeListener listener;

    public TicketSaveCallback(ZoneTableFreeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        synchronized (pSales.getBusyLock()) {
            inoutBusy.destroy(this.listener.zoneHandler.sales.busyDialog);
            this.listener.zoneHandler.sales.busyDialog = null;
        }
        // Shown only on syOK with a ticket, by its register and number; syOK without a ticket and
        // every other result both fall back to PreCreateNewTicket with empty zone and station.
        if (result == syTickets.syResult.syOK) {
            if (ticket != null) {
                this.listener.zoneHandler.sales.ticketView.ShowTicket(ticket.GetCabecera().getCaja(),ticket.GetCabecera().getNumticket());
            } else {
                this.listener.zoneHandler.sales.ticketView.PreCreateNewTicket("", "", this.listener.zoneHandler.sales.cashRegister);
            }
        } else {
            this.listener.zoneHandler.sales.ticketView.PreCreateNewTicket("", "", this.listener.zoneHandler.sales.cashRegister);
        }
    }
}
