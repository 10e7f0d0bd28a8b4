/*
 * Main-thread step that follows the recovery of a ticket. A null ticket gives an error alert. When
 * CAJA/FSC_TAX_GER_WORK equals "A", a German work card is built, prefilled with any parameters
 * already stored in the ticket's extra info, and shown; its button handler saves the ticket later.
 * Otherwise the ticket is typed GERMW at once and saved, with RecoveredTicketCallback printing it.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.helpers.cSalesGermanWork;

public class pPark$RecoverTicketCallback$GermanWorkDispatcher implements Runnable {
    final pPark$RecoverTicketCallback callback;
    final sdTicket ticket;

    public pPark$RecoverTicketCallback$GermanWorkDispatcher(pPark$RecoverTicketCallback _callback, sdTicket _ticket) {
        callback = _callback;
        ticket = _ticket;
    }

    @Override
    public void run() {
        if (ticket != null) {
            // Soporte aleman
            if (pBasics.isEquals("A", fpConfigData.getConfig("CAJA", "FSC_TAX_GER_WORK"))) {
                // Hay que pedir los datos
                cSalesGermanWork work = new cSalesGermanWork(pPark.contextOf(callback.park), callback.park.context);

                // Each parameter is copied only when its extra info entry exists; a missing entry
                // leaves that field of the card as it was constructed.
                if (ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA") != null)
                    work.Param1 = ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA").getValor();
                if (ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA") != null)
                    work.Param2 = ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA").getValor();
                if (ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA") != null)
                    work.Param3 = ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA").getValor();
                if (ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA") != null)
                    work.Param4 = ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA").getValor();

                work.setCardCaption(cCommon.getLanguageString(R.string.PEDIR_WORK_WINDOWS_CAPTION));
                work.setCardKind(pEnum.CardKind.Unbound);
                work.setCardParent(callback.park.context);
                // The handler receives this dispatcher and the card, so it can read the entered
                // values and reach both the ticket and the park.
                work.setOnSetValueButtonClickHandler(new pPark$RecoverTicketCallback$GermanWorkDispatcher$GermanParamsButtonHandler(this, work));
                work.createLayout("main");
            } else {
                // Without the prompt, the GERMW type is set directly and the ticket is saved in
                // the same step.
                ticket.GetCabecera().setTipoTicket("GERMW");

                callback.park.saveTicket(ticket, new pPark$RecoverTicketCallback$GermanWorkDispatcher$RecoveredTicketCallback(this));
            }
        } else {
            pMessage.ShowMessage(
                    pPark.contextOf(callback.park),
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior),
                    pEnum.MessageKind.Alert);
        }
    }
}
