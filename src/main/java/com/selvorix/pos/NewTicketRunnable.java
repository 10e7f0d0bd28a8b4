/*
 * Acts on the answer to the new-ticket question on the main thread, reaching the sales screen and
 * seat through the dialog, table listener and zone handler chain.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;

public class NewTicketRunnable implements Runnable {
    public final DialogResultListener listener;
    public final pQuestion.DialogResult result;

    public NewTicketRunnable(final DialogResultListener listener, final pQuestion.DialogResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        // On OK it calls PreCreateNewTicket and then CreateNewTicket for the current zone, the
        // handler's seat and the cash register. Any other result only calls PreCreateNewTicket
        // with empty zone and seat.
        if (result == pQuestion.DialogResult.OK) {
            pSales.getTicketView(listener.dialog.tableListener.zoneHandler.sales).PreCreateNewTicket(listener.dialog.tableListener.zoneHandler.sales.currentZone,listener.dialog.tableListener.zoneHandler.puesto,listener.dialog.tableListener.zoneHandler.sales.cashRegister);
            listener.dialog.tableListener.zoneHandler.sales.ticketView.CreateNewTicket(listener.dialog.tableListener.zoneHandler.sales.currentZone,listener.dialog.tableListener.zoneHandler.puesto,listener.dialog.tableListener.zoneHandler.sales.cashRegister);
        } else {
            pSales.getTicketView(listener.dialog.tableListener.zoneHandler.sales).PreCreateNewTicket("", "", listener.dialog.tableListener.zoneHandler.sales.cashRegister);
        }
    }
}
