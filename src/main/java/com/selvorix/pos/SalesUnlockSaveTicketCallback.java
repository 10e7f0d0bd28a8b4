/*
 * Handles the database answer to saving a ticket. It posts either ShowSaveErrorRunnable or
 * ShowTicketRunnable to the main thread, and each one gets this callback with its key and number.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class SalesUnlockSaveTicketCallback implements cDBTicket.OncCommCompleted {
    final pSales sales;
    final String key;
    final int number;

    public SalesUnlockSaveTicketCallback(pSales sales, String key, int number) {
        this.sales = sales;
        this.key = key;
        this.number = number;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        // Only syOK leads to showing the ticket; every other result shows the save error.
        if (result != syTickets.syResult.syOK) {
            new Handler(Looper.getMainLooper()).post(new ShowSaveErrorRunnable(this));
        } else {
            new Handler(Looper.getMainLooper()).post(new ShowTicketRunnable(this));
        }
    }
}
