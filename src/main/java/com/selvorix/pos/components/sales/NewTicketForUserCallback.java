/*
 * Receives the ticket created for an employee who had no pending ticket. It marks that employee as
 * the ticket's creator and moves the selected line into it, and TicketLineMoveDoneCallback then
 * reports the outcome.
 */
package com.selvorix.pos.components.sales;

import android.content.ContentValues;

import com.selvorix.pos.commons.persistence.sdTicket;

public class NewTicketForUserCallback implements cTicketView.ICreateNewTicketCallback {

    public final UserSelectDialogListener userSelectListener;
    public final ContentValues values;

    public NewTicketForUserCallback(UserSelectDialogListener userSelectListener, ContentValues values) {
        this.userSelectListener = userSelectListener;
        this.values = values;
    }

    @Override
    public void onTicketCreated(boolean result, sdTicket newTicket) {
        if (result) {
            // The Codigo from the chosen employee row becomes the creating user before the line is
            // moved.
            newTicket.GetCabecera().setUsuarioCreacion(this.values.getAsString("Codigo"));
            userSelectListener.ticketView.MoveTicketLineToUserTicket(userSelectListener.line, null, newTicket, true, new TicketLineMoveDoneCallback(this));
        } else {
            // A failed creation is reported to the move callback as a failed move.
            if (userSelectListener.moveCallback != null) userSelectListener.moveCallback.completed(false);
        }
    }
}
