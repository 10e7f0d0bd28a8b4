/*
 * Runnable that CreateTicketFiscalStatusListener posts to the main looper; it calls
 * CreateNewTicket_Internal_1 with that listener's zona, puesto, caja, flag and callback.
 */
package com.selvorix.pos.components.sales;

public class CreateNewTicketRunnable implements Runnable {

    private final CreateTicketFiscalStatusListener owner;

    CreateNewTicketRunnable(final CreateTicketFiscalStatusListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.ticketView.CreateNewTicket_Internal_1(this.owner.zona, this.owner.puesto, this.owner.caja, this.owner.flag, this.owner.callback);
    }
}
