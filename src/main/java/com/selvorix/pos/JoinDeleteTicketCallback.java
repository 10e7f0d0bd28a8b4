/*
 * Receives the database answer to deleting a ticket during a join. It passes the answer to
 * JoinDeleteResultRunnable along with the register and ticket number it was built with. The ticket
 * argument is not used.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class JoinDeleteTicketCallback implements cDBTicket.OncCommCompleted {

    public final SaveTicketCallback saveCallback;
    public final String caja;
    public final int ticketNumber;

    public JoinDeleteTicketCallback(SaveTicketCallback saveCallback, String caja, int ticketNumber) {
        this.saveCallback = saveCallback;
        this.caja = caja;
        this.ticketNumber = ticketNumber;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        // The runnable shows messages, so it is queued on the main looper and does not run on the
        // thread that delivered the answer.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new JoinDeleteResultRunnable(this, result));
    }
}
