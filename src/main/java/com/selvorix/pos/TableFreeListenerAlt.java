/*
 * Table-is-free handler that keeps only the station and reads the zone from pSales.zoneOf when the
 * lookup starts. Unlike TableFreeListener, an occupied table keeps the busy dialog open until
 * TableTicketLoadCallbackAlt closes it.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.database.cDBTicket;

public class TableFreeListenerAlt implements cDBTicket.cCommGetTableIsFree.OnGetTableIsFreeListener {
    public final pSales sales;
    public final String station;

    public TableFreeListenerAlt(pSales owner, String station) {
        this.sales = owner;
        this.station = station;
    }

    @Override
    public void onGetTableIsFreeReceived(Boolean isFree) {
        // Occupied table: the view is cleared before the lookup starts, and the return skips the
        // busy-dialog close below.
        if (!isFree) {
            cDBTicket.cCommGetTicketByTableData oData = new cDBTicket.cCommGetTicketByTableData();
            cDBTicket.cCommGetTicketByTable oCommEngine = new cDBTicket.cCommGetTicketByTable();
            oData.TRAINING = cMainObject.INSTANCE.getTRAINING();
            oData.ZONA = pSales.zoneOf(this.sales);
            oData.PUESTO = this.station;
            oCommEngine.SetOncCommCompleted(new TableTicketLoadCallbackAlt(this));
            this.sales.ticketView.PreCreateNewTicket("", "", this.sales.cashRegister);
            oCommEngine.execute(oData);
            return;
        }

        // Free table: close the busy dialog under the shared lock, then ask the question on the
        // main thread.
        synchronized (pSales.getBusyLock()) {
            inoutBusy.destroy(this.sales.busyDialog);
            this.sales.busyDialog = null;
        }
        new Handler(Looper.getMainLooper()).post(new CreateTicketQuestionAlt(this));
    }
}
