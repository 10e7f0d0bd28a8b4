/*
 * Handles the button of the German work card. For id 0 it copies the card's four parameter values
 * into the ticket's extra info, sets the ticket type to GERMW and saves the ticket through the
 * park, with GermanWorkRecoveredCallback printing the result. Any other id leaves the ticket
 * unchanged.
 */
package com.selvorix.pos;

import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.helpers.cSalesGermanWork;

import java.util.ArrayList;

public class pPark$RecoverTicketCallback$GermanWorkDispatcher$GermanParamsButtonHandler implements aProductsHelper.OnSetValueButtonClickSuplementosHandler {
    final pPark$RecoverTicketCallback$GermanWorkDispatcher dispatcher;
    final cSalesGermanWork work;

    public pPark$RecoverTicketCallback$GermanWorkDispatcher$GermanParamsButtonHandler(pPark$RecoverTicketCallback$GermanWorkDispatcher _dispatcher, cSalesGermanWork _work) {
        dispatcher = _dispatcher;
        work = _work;
    }

    @Override
    public Boolean ValueButtonClick(Object sender, int id, ArrayList<String> Parms) {
        if (id == 0) {
            dispatcher.ticket.SetInfoExtraTicket("GERMAN_PARAM1_DATA", work.GetParam1Value());
            dispatcher.ticket.SetInfoExtraTicket("GERMAN_PARAM2_DATA", work.GetParam2Value());
            dispatcher.ticket.SetInfoExtraTicket("GERMAN_PARAM3_DATA", work.GetParam3Value());
            dispatcher.ticket.SetInfoExtraTicket("GERMAN_PARAM4_DATA", work.GetParam4Value());
            dispatcher.ticket.GetCabecera().setTipoTicket("GERMW");

            dispatcher.callback.park.saveTicket(dispatcher.ticket,new pPark$RecoverTicketCallback$GermanWorkDispatcher$GermanParamsButtonHandler$GermanWorkRecoveredCallback(this));
        }
        // Returns true for every id, including the ones it ignores.
        return true;
    }
}
