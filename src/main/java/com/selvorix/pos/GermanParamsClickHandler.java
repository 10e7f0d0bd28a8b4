/*
 * Handles the buttons of the parameter window opened by GermanTicketRunnable. On button 0 it
 * copies the window's four parameter values into the ticket's extra info, sets the ticket type and
 * saves the ticket. GermanTicketCallback then prints the saved ticket.
 */
package com.selvorix.pos;

import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.helpers.cSalesGermanWork;

import java.util.ArrayList;

public class GermanParamsClickHandler implements aProductsHelper.OnSetValueButtonClickSuplementosHandler {
    public final cSalesGermanWork work;
    public final GermanTicketRunnable runnable;

    public GermanParamsClickHandler(final GermanTicketRunnable runnable, final cSalesGermanWork work) {
        this.runnable = runnable;
        this.work = work;
    }

    @Override
    public Boolean ValueButtonClick(Object frm, int buttonPressed, ArrayList<String> codigo) {
        // Any other button leaves the ticket unchanged and unsaved, and true is returned in both
        // cases.
        if (buttonPressed==0) {
            // GermanTicketRunnable reads back these same keys, so reopening the window for this
            // ticket shows these values.
            runnable.ticket.SetInfoExtraTicket("GERMAN_PARAM1_DATA",work.GetParam1Value());
            runnable.ticket.SetInfoExtraTicket("GERMAN_PARAM2_DATA",work.GetParam2Value());
            runnable.ticket.SetInfoExtraTicket("GERMAN_PARAM3_DATA",work.GetParam3Value());
            runnable.ticket.SetInfoExtraTicket("GERMAN_PARAM4_DATA",work.GetParam4Value());

            runnable.ticket.GetCabecera().setTipoTicket("GERMW");
            runnable.listener.sales.saveTicket(runnable.ticket,new GermanTicketCallback(this));
        }
        return true;
    }
}
