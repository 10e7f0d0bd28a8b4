/*
 * Carries on a table selection once the database says whether the table is free. For an occupied
 * table it prepares a new ticket in the view and requests the table's ticket, and
 * TicketSaveCallback is told when that request ends. For a free table it closes the busy dialog
 * and posts ShowNewTicketDialog to the main thread.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.database.cDBTicket;

public class ZoneTableFreeListener implements cDBTicket.cCommGetTableIsFree.OnGetTableIsFreeListener {
    public final ZoneButtonClickHandler zoneHandler;

    public ZoneTableFreeListener(final ZoneButtonClickHandler zoneHandler) {
        this.zoneHandler = zoneHandler;
    }

    @Override
    public void onGetTableIsFreeReceived(Boolean isFree) {
        // isFree must not be null, because it is unboxed here.
        if (!isFree) {
            // The table is occupied: load the ticket already assigned to it
            cDBTicket.cCommGetTicketByTableData commData = new cDBTicket.cCommGetTicketByTableData();
            cDBTicket.cCommGetTicketByTable getTicket = new cDBTicket.cCommGetTicketByTable();

            commData.TRAINING = cMainObject.INSTANCE.getTRAINING();
            commData.ZONA = pSales.zoneOf(zoneHandler.sales);
            commData.PUESTO = zoneHandler.puesto;
            getTicket.SetOncCommCompleted(new TicketSaveCallback(this));
            // The view prepares a new ticket with empty first arguments and the screen's cash
            // register before the request is started.
            zoneHandler.sales.ticketView.PreCreateNewTicket("","",zoneHandler.sales.cashRegister);
            getTicket.execute(commData);
        } else {
            // The dialog is destroyed and its field cleared together under pSales' busy lock, so
            // code holding that lock never sees a destroyed dialog still set.
            synchronized (pSales.getBusyLock()) {
                inoutBusy.destroy(zoneHandler.sales.busyDialog);
                zoneHandler.sales.busyDialog=null;
            }
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new ShowNewTicketDialog(this));
        }
    }
}
