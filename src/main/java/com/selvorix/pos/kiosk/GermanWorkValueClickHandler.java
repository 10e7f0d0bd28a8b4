/*
 * Handles a button press on the cSalesGermanWork card opened by GermanTicketTask. Button 0 writes
 * the four values the card reports into the ticket's GERMAN_PARAM1 to GERMAN_PARAM4 extra data. It
 * then marks the ticket GERMW and saves it through the kiosk, and GermanWorkTicketCallback takes
 * the saved result on to printing.
 */
package com.selvorix.pos.kiosk;

import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.helpers.cSalesGermanWork;

import java.util.ArrayList;

public class GermanWorkValueClickHandler implements aProductsHelper.OnSetValueButtonClickSuplementosHandler {
    public final GermanTicketTask ticketTask;
    private final cSalesGermanWork work;

    public GermanWorkValueClickHandler(GermanTicketTask germanTicketTask, cSalesGermanWork cSalesGermanWork) {
        this.ticketTask = germanTicketTask;
        this.work = cSalesGermanWork;
    }

    @Override
    public Boolean ValueButtonClick(Object caller, int button, ArrayList<String> suplementos) {
        // Any other button index saves nothing and leaves the ticket as it was.
        if (button == 0) {
            this.ticketTask.ticket.SetInfoExtraTicket("GERMAN_PARAM1_DATA", this.work.GetParam1Value());
            this.ticketTask.ticket.SetInfoExtraTicket("GERMAN_PARAM2_DATA", this.work.GetParam2Value());
            this.ticketTask.ticket.SetInfoExtraTicket("GERMAN_PARAM3_DATA", this.work.GetParam3Value());
            this.ticketTask.ticket.SetInfoExtraTicket("GERMAN_PARAM4_DATA", this.work.GetParam4Value());
            this.ticketTask.ticket.GetCabecera().setTipoTicket("GERMW");
            this.ticketTask.ticketCallback.kiosk.saveTicket(this.ticketTask.ticket, new GermanWorkTicketCallback(this));
        }
        // TRUE is returned for every button, whether or not the ticket was saved.
        return Boolean.TRUE;
    }
}
