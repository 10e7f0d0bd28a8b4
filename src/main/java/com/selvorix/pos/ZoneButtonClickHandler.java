/*
 * Handles the zone selector buttons for a seat. Button 0 stores the chosen zone, starts an
 * asynchronous query on whether the seat's table is free, with ZoneTableFreeListener receiving the
 * answer, and shows a busy dialog in the meantime. Any other button calls PreCreateNewTicket with
 * empty zone and seat.
 */
package com.selvorix.pos;

import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.helpers.cSalesZoneSelector;

public class ZoneButtonClickHandler implements cSalesZoneSelector.OnSetValueButtonClickZonasHandler {
    public final pSales sales;
    public final String puesto;

    public ZoneButtonClickHandler(final pSales sales, final String puesto) {
        this.sales = sales;
        this.puesto = puesto;
    }

    @Override
    public Boolean ValueButtonClick(Object frm, int buttonPressed, String codigo) {
        if (buttonPressed == 0) {
            sales.zone = codigo;
            cDBTicket.cCommGetTableIsFreeData commData = new cDBTicket.cCommGetTableIsFreeData();
            cDBTicket.cCommGetTableIsFree getIsFree = new cDBTicket.cCommGetTableIsFree();

            commData.TRAINING = cMainObject.INSTANCE.getTRAINING();
            commData.ZONA = sales.currentZone;
            commData.PUESTO = puesto;
            getIsFree.setOnGetTableIsFreeListener(new ZoneTableFreeListener(this));
            getIsFree.execute(commData);
            // Show a busy indicator while the table state is being queried
            synchronized (pSales.lockObject) {
                if (sales.busyDialog==null) {
                    // A local connection gets the transparent busy form; any other connection kind
                    // gets the regular one.
                    if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local)
                        sales.busyDialog=inoutBusy.showTransparent(sales);
                    else
                        sales.busyDialog=inoutBusy.show(sales, true);
                }
            }
        } else {
            pSales.getTicketView(sales).PreCreateNewTicket("","",sales.cashRegister);
        }
        return true;
    }
}
