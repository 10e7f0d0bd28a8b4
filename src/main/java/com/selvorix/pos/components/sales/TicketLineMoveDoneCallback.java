/*
 * Relays the outcome of moving a line into a ticket newly created for an employee back to the
 * original move callback, reached through NewTicketForUserCallback and its
 * UserSelectDialogListener. A null callback is skipped.
 */
package com.selvorix.pos.components.sales;

public class TicketLineMoveDoneCallback implements cTicketView.IMoveContentCallback {

    private final NewTicketForUserCallback ticketCallback;

    public TicketLineMoveDoneCallback(NewTicketForUserCallback ticketCallback) {
        this.ticketCallback = ticketCallback;
    }

    @Override
    public void completed(boolean status) {
        if (this.ticketCallback.userSelectListener.moveCallback != null) this.ticketCallback.userSelectListener.moveCallback.completed(status);
    }
}
