/*
 * Starts moving the view's current ticket content into a destination ticket once that ticket has
 * been loaded. Under the Belgium fiscal engine it first checks the fiscal device through
 * FiscalStatusListener. Otherwise it moves the content and continues with SaveTicketStep, which
 * saves the destination and then deletes the source. The view, the optional completion callback,
 * and the terminal and receipt used by later steps for logging are held here.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pEnum;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.database.cDBTicket;

public class MoveTicketCompletion implements cDBTicket.OncCommCompleted {
    public final String terminal;
    public final Integer receipt;
    public final cTicketView view;
    public final cTicketView.IMoveContentCallback callback;

    public MoveTicketCompletion(cTicketView view, cTicketView.IMoveContentCallback callback, String terminal, Integer receipt) {
        this.view = view;
        this.callback = callback;
        this.terminal = terminal;
        this.receipt = receipt;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        // A null ticket or any result other than syOK shows a retrieval error and reports false;
        // the callback may be null.
        if ((ticket != null) && (result == syTickets.syResult.syOK)) {
            String zone = ticket.GetCabecera().getZona();
            String table = ticket.GetCabecera().getPuesto();
            if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
                cPrintParser.IsFiscalDeviceOnline(new FiscalStatusListener(this));
            } else {
                view.MoveTicketContent(view.TICKET, ticket, new SaveTicketStep(this, ticket, zone, table));
            }
        } else {
            cCommon.ShowAbstractMessage(view.context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Error_al_recuperar_el_ticket_), "");
            if (callback != null) callback.completed(false);
        }
    }
}
