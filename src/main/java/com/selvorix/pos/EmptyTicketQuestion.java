/*
 * Shows the non-modal SCALE_CREATE_EMPTY_TICKET question on the sales screen's context. It keeps
 * the ticket key and completion listener until EmptyTicketDialogResult passes them to
 * sales.createNewTicket on OK.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;

public class EmptyTicketQuestion implements Runnable {
    public final pSales sales;
    /**
     * Passed unchanged to createNewTicket; nothing here checks it for null or empty.
     */
    public final String ticketKey;
    public final com.selvorix.pos.pSales.CompletionListener completion;

    public EmptyTicketQuestion(pSales owner, String ticketKey, com.selvorix.pos.pSales.CompletionListener completion) {
        this.sales = owner;
        this.ticketKey = ticketKey;
        this.completion = completion;
    }

    @Override
    public void run() {
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.SCALE_CREATE_EMPTY_TICKET), pSales.getContext(this.sales), new EmptyTicketDialogResult(this));
    }
}
