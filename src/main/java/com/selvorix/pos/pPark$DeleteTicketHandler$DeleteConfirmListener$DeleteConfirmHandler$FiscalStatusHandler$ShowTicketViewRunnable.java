/*
 * Opens a ticket view on the park's base context and hands the ticket it reads to
 * DeleteTicketWithPaymentsListener. The listener is attached before go is called with the confirm
 * listener's caja and codigo, so that it is in place when the read result arrives.
 */
package com.selvorix.pos;

import com.selvorix.pos.components.sales.cTicketViewAdapterV3;

public class pPark$DeleteTicketHandler$DeleteConfirmListener$DeleteConfirmHandler$FiscalStatusHandler$ShowTicketViewRunnable implements Runnable {
    final FiscalStatusHandler fiscalStatus;

    public pPark$DeleteTicketHandler$DeleteConfirmListener$DeleteConfirmHandler$FiscalStatusHandler$ShowTicketViewRunnable(FiscalStatusHandler _fiscalStatus) {
        fiscalStatus = _fiscalStatus;
    }

    @Override
    public void run() {
        cTicketViewAdapterV3 ticketView = new cTicketViewAdapterV3(fiscalStatus.printerHandler.confirmListener.deleteHandler.park.getBaseContext(), true);
        ticketView.setOnProductoTicketListener(new pPark$DeleteTicketHandler$DeleteConfirmListener$DeleteConfirmHandler$FiscalStatusHandler$ShowTicketViewRunnable$DeleteTicketWithPaymentsListener(this));
        ticketView.go(fiscalStatus.printerHandler.confirmListener.caja, fiscalStatus.printerHandler.confirmListener.codigo);
    }
}
