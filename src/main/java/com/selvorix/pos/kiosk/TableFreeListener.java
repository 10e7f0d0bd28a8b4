package com.selvorix.pos.kiosk;

import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.database.cDBTicket;

/**
 * Reacts to the table-free check for the selected zone and seat.
 */
public class TableFreeListener implements cDBTicket.cCommGetTableIsFree.OnGetTableIsFreeListener {
    public final ZoneSelectedHandler zoneHandler;

    public TableFreeListener(ZoneSelectedHandler zoneSelectedHandler) {
        this.zoneHandler = zoneSelectedHandler;
    }

    @Override
    public void onGetTableIsFreeReceived(Boolean bool) {
        // An occupied table leads to fetching its ticket. The busy dialog stays up here and is
        // dismissed later in TicketByTableListener.
        if (!bool) {
            cDBTicket.cCommGetTicketByTableData ccommgetticketbytabledata = new cDBTicket.cCommGetTicketByTableData();
            cDBTicket.cCommGetTicketByTable ccommgetticketbytable = new cDBTicket.cCommGetTicketByTable();
            ccommgetticketbytabledata.TRAINING = cMainObject.INSTANCE.getTRAINING();
            ccommgetticketbytabledata.ZONA = pKioskSales.getCustomerTag(this.zoneHandler.kiosk);
            ccommgetticketbytabledata.PUESTO = this.zoneHandler.puesto;
            ccommgetticketbytable.SetOncCommCompleted(new TicketByTableListener(this));
            if (this.zoneHandler.kiosk.ticketView != null) {
                // The view is reset before the lookup starts. Without a view, no lookup happens
                // and the kiosk force-closes, leaving the busy dialog to that path.
                this.zoneHandler.kiosk.ticketView.PreCreateNewTicket("", "", this.zoneHandler.kiosk.caja);
                ccommgetticketbytable.execute(ccommgetticketbytabledata);
                return;
            }
            this.zoneHandler.kiosk.forceDirectClose();
        } else if (pKioskSales.getTicketView(this.zoneHandler.kiosk) != null) {
            // A free table dismisses the busy dialog under the shared lock before starting a
            // ticket for this zone and seat.
            synchronized (pKioskSales.busyLock) {
                inoutBusy.destroy(this.zoneHandler.kiosk.busyDialog);
                this.zoneHandler.kiosk.busyDialog = null;
            }
            // PreCreateNewTicket runs before CreateNewTicket with the same tag, seat and cash
            // register.
            this.zoneHandler.kiosk.ticketView.PreCreateNewTicket(this.zoneHandler.kiosk.customerTag, this.zoneHandler.puesto, this.zoneHandler.kiosk.caja);
            ZoneSelectedHandler zoneSelectedHandler = this.zoneHandler;
            zoneSelectedHandler.kiosk.ticketView.CreateNewTicket(zoneSelectedHandler.kiosk.customerTag, this.zoneHandler.puesto, this.zoneHandler.kiosk.caja);
        } else {
            this.zoneHandler.kiosk.forceDirectClose();
        }
    }
}
