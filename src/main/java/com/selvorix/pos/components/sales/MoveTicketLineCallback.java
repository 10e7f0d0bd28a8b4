/*
 * Handles the ticket fetched as the destination of a line move. A null ticket shows an error and
 * reports false to the move callback. Otherwise zone and station are read from the other ticket's
 * header. Under the Belgian fiscal engine the fiscal device is checked first through
 * FiscalizeStatusListener. Under any other engine the line moves at once from the view's current
 * TICKET, and MoveTicketSaveCallback then saves the destination.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pEnum;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.components.cPrintParser;

public class MoveTicketLineCallback implements com.selvorix.pos.components.sales.cTicketView.ITicketCompletedCallback {

    final Integer receipt;
    final String terminal;
    final sdTicketLine line;
    final cTicketView ticketView;
    final cTicketView.IMoveContentCallback callback;

    /**
     * text is kept as terminal and index as receipt.
     */
    MoveTicketLineCallback(final cTicketView ticketView, final cTicketView.IMoveContentCallback callback, final sdTicketLine line,
                           final String text, final Integer index) {
        this.ticketView = ticketView;
        this.callback = callback;

        this.line = line;
        this.terminal = text;
        this.receipt = index;
    }

    @Override
    public void completed(sdTicket otherTicket) {
        // The callback, if any, hears false so the caller can end the move; nothing else is
        // changed.
        if (otherTicket == null) {
            cCommon.ShowAbstractMessage(this.ticketView.context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Error_al_recuperar_el_ticket_), "");
            if (this.callback != null) {
                this.callback.completed(false);
            }
        } else {
            final String zone = otherTicket.GetCabecera().getZona();
            final String station = otherTicket.GetCabecera().getPuesto();

            if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
                // Belgian fiscal engine: check that the fiscal device is online first
                cPrintParser.IsFiscalDeviceOnline(new FiscalizeStatusListener(this));
            } else {
                this.ticketView.MoveTicketLine(this.ticketView.TICKET, otherTicket, this.line, new MoveTicketSaveCallback(this, otherTicket, zone, station));
            }
        }
    }
}
