/*
 * Handles the answer to the table-free query started by ZoneSelectedHandler. An occupied table
 * triggers a second query for the ticket on that zone and seat, answered by TicketByTableListener.
 * A free table dismisses the busy dialog and starts a new ticket for the selected customer tag and
 * seat. When the kiosk has no ticket view, both the occupied and the free paths end in
 * forceDirectClose.
 */
package com.selvorix.pos.kiosk;

import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.database.cDBTicket;

public class TableFreeListener implements cDBTicket.cCommGetTableIsFree.OnGetTableIsFreeListener {
    public final ZoneSelectedHandler zoneHandler;

    public TableFreeListener(ZoneSelectedHandler zoneSelectedHandler) {
        this.zoneHandler = zoneSelectedHandler;
    }

    @Override
    public void onGetTableIsFreeReceived(Boolean tableIsFree) {
        // False means the table already holds a ticket, which has to be fetched instead of
        // created.
        if (!tableIsFree) {
            // The zone comes from the kiosk's assigned customer tag and the seat from the zone
            // handler, matching the first query.
            cDBTicket.cCommGetTicketByTableData ticketByTableRequestData = new cDBTicket.cCommGetTicketByTableData();
            cDBTicket.cCommGetTicketByTable ticketByTableRequest = new cDBTicket.cCommGetTicketByTable();
            ticketByTableRequestData.TRAINING = cMainObject.INSTANCE.getTRAINING();
            ticketByTableRequestData.ZONA = pKioskSales.getCustomerTag(this.zoneHandler.kiosk);
            ticketByTableRequestData.PUESTO = this.zoneHandler.puesto;
            ticketByTableRequest.SetOncCommCompleted(new TicketByTableListener(this));
            if (this.zoneHandler.kiosk.ticketView != null) {
                // The view is reset to an empty ticket before the query runs, and the busy dialog
                // stays up until TicketByTableListener dismisses it.
                this.zoneHandler.kiosk.ticketView.PreCreateNewTicket("", "", this.zoneHandler.kiosk.caja);
                ticketByTableRequest.execute(ticketByTableRequestData);
                return;
            }
            this.zoneHandler.kiosk.forceDirectClose();
        } else if (pKioskSales.getTicketView(this.zoneHandler.kiosk) != null) {
            // busyLock guards busyDialog, which ZoneSelectedHandler fills in after starting the
            // query.
            synchronized (pKioskSales.busyLock) {
                inoutBusy.destroy(this.zoneHandler.kiosk.busyDialog);
                this.zoneHandler.kiosk.busyDialog = null;
            }
            // PreCreateNewTicket runs before CreateNewTicket, both with the customer tag, seat and
            // register.
            this.zoneHandler.kiosk.ticketView.PreCreateNewTicket(this.zoneHandler.kiosk.customerTag, this.zoneHandler.puesto, this.zoneHandler.kiosk.caja);
            ZoneSelectedHandler zoneSelectedHandler = this.zoneHandler;
            zoneSelectedHandler.kiosk.ticketView.CreateNewTicket(zoneSelectedHandler.kiosk.customerTag, this.zoneHandler.puesto, this.zoneHandler.kiosk.caja);
        } else {
            this.zoneHandler.kiosk.forceDirectClose();
        }
    }
}
