/*
 * Acts on the answer to EmptyTicketQuestion.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;

public class EmptyTicketDialogResult implements pQuestion.OnDialogResult {
    public final EmptyTicketQuestion question;

    public EmptyTicketDialogResult(EmptyTicketQuestion question) {
        this.question = question;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        // Only OK goes on; every other result returns without creating a ticket.
        switch (result) {
            case OK:
                break;
            default:
                return;
        }
        // Passes on the key and listener the question kept, so the completion listener is not
        // called when the user declines.
        this.question.sales.createNewTicket(this.question.ticketKey, this.question.completion);
    }
}
