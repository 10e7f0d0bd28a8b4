/*
 * Handles the answer to a table-is-free query for a fixed zone and station. A free table leads to
 * CreateTicketQuestion on the main thread. An occupied one starts a ticket-by-table lookup whose
 * result TableTicketLoadCallback shows. sales.busyDialog is changed only under
 * pSales.getBusyLock().
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.database.cDBTicket;

public class TableFreeListener implements cDBTicket.cCommGetTableIsFree.OnGetTableIsFreeListener {
    public final pSales sales;
    public final String zone;
    public final String station;

    public TableFreeListener(pSales owner, String zone, String station) {
        this.sales = owner;
        this.zone = zone;
        this.station = station;
    }

    @Override
    public void onGetTableIsFreeReceived(Boolean isFree) {
        // Closed first, before either branch, so the question or the lookup runs without the busy
        // dialog.
        synchronized (pSales.getBusyLock()) {
            inoutBusy.destroy(this.sales.busyDialog);
            this.sales.busyDialog = null;
        }
        if (isFree) {
            new Handler(Looper.getMainLooper()).post(new CreateTicketQuestion(this));
            return;
        }

        cDBTicket.cCommGetTicketByTableData oData = new cDBTicket.cCommGetTicketByTableData();
        cDBTicket.cCommGetTicketByTable oCommEngine = new cDBTicket.cCommGetTicketByTable();
        oData.TRAINING = cMainObject.INSTANCE.getTRAINING();
        oData.ZONA = this.zone;
        oData.PUESTO = this.station;
        oCommEngine.SetOncCommCompleted(new TableTicketLoadCallback(this));
        oCommEngine.execute(oData);
        // Clears the view right after the lookup starts, without waiting for its result.
        this.sales.ticketView.PreCreateNewTicket("", "", this.sales.cashRegister);
    }
}
