/*
 * Handles a button press on the zone selector for a given seat. Button 0 assigns the chosen
 * customer tag to the kiosk and asks asynchronously whether the table for that zone and seat is
 * free, and TableFreeListener handles the answer. Any other button resets the ticket view to an
 * empty ticket, or force-closes the kiosk when there is no view.
 */
package com.selvorix.pos.kiosk;

import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.helpers.cSalesZoneSelector;

public class ZoneSelectedHandler implements cSalesZoneSelector.OnSetValueButtonClickZonasHandler {
    public final pKioskSales kiosk;
    public final String puesto;

    public ZoneSelectedHandler(pKioskSales kiosk, String puesto) {
        this.kiosk = kiosk;
        this.puesto = puesto;
    }

    @Override
    public Boolean ValueButtonClick(Object sender, int button, String customerTag) {
        // Non-zero buttons skip the table query entirely.
        if (button != 0) {
            if (pKioskSales.getTicketView(this.kiosk) != null) {
                this.kiosk.ticketView.PreCreateNewTicket("", "", kiosk.caja);
            } else {
                this.kiosk.forceDirectClose();
            }
            return Boolean.TRUE;
        }

        // The tag is assigned first because the request below reads kiosk.customerTag as its zone.
        pKioskSales.assignCustomer(this.kiosk, customerTag);
        cDBTicket.cCommGetTableIsFreeData tableIsFreeRequestData = new cDBTicket.cCommGetTableIsFreeData();
        cDBTicket.cCommGetTableIsFree tableIsFreeRequest = new cDBTicket.cCommGetTableIsFree();
        tableIsFreeRequestData.TRAINING = cMainObject.INSTANCE.getTRAINING();
        tableIsFreeRequestData.ZONA = kiosk.customerTag;
        tableIsFreeRequestData.PUESTO = this.puesto;
        tableIsFreeRequest.setOnGetTableIsFreeListener(new TableFreeListener(this));
        tableIsFreeRequest.execute(tableIsFreeRequestData);
        // The dialog is shown after execute(), and the null check stops a second dialog when one
        // is already set; TableFreeListener dismisses it under the same lock.
        synchronized (pKioskSales.busyLock) {
            if (this.kiosk.busyDialog == null) {
                this.kiosk.busyDialog = inoutBusy.show(this.kiosk, true);
            }
        }
        // TRUE is returned for every button.
        return Boolean.TRUE;
    }
}
