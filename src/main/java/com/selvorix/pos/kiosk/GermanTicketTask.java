/*
 * Runs on the main looper with the ticket delivered to TicketCallback and decides how that ticket
 * is saved as a GERMW ticket. When the CAJA/FSC_TAX_GER_WORK setting equals "A", it opens a
 * cSalesGermanWork card prefilled from the ticket's GERMAN_PARAM1 to GERMAN_PARAM4 extra data.
 * Saving then waits until GermanWorkValueClickHandler receives the card's button. Otherwise the
 * ticket type is set and the ticket is saved at once, and GermanTicketCallback prints the result.
 * A null ticket only produces an alert.
 */
package com.selvorix.pos.kiosk;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.helpers.cSalesGermanWork;

public class GermanTicketTask implements Runnable {
    public final TicketCallback ticketCallback;
    public final sdTicket ticket;

    public GermanTicketTask(TicketCallback ticketCallback, sdTicket sdTicket) {
        this.ticketCallback = ticketCallback;
        this.ticket = sdTicket;
    }

    @Override
    public void run() {
        if (this.ticket != null) {
            // Any value other than "A", including a missing setting, takes the direct-save path
            // below.
            if (pBasics.isEquals("A", fpConfigData.getConfig("CAJA", "FSC_TAX_GER_WORK"))) {
                cSalesGermanWork work = new cSalesGermanWork(pKioskSales.getActivityContext(this.ticketCallback.kiosk), this.ticketCallback.kiosk.context);
                // Each parameter is copied only when its extra-data entry exists, so an absent
                // entry leaves the card's own value untouched; the entry is looked up a second
                // time to read it.
                if (this.ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA") != null) {
                    work.Param1 = this.ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA").getValor();
                }
                if (this.ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA") != null) {
                    work.Param2 = this.ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA").getValor();
                }
                if (this.ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA") != null) {
                    work.Param3 = this.ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA").getValor();
                }
                if (this.ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA") != null) {
                    work.Param4 = this.ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA").getValor();
                }
                work.setCardCaption(cCommon.getLanguageString(R.string.PEDIR_WORK_WINDOWS_CAPTION));
                work.setCardKind(pEnum.CardKind.Unbound);
                work.setCardParent(this.ticketCallback.kiosk.context);
                // The handler keeps this task and the card so it can write the entered values back
                // into this same ticket.
                work.setOnSetValueButtonClickHandler(new GermanWorkValueClickHandler(this, work));
                // Returning here leaves the ticket unsaved until the card's button is pressed.
                work.createLayout("main");
                return;
            }
            // Without the work card the ticket is marked GERMW and saved directly, and
            // GermanTicketCallback then posts the print.
            this.ticket.GetCabecera().setTipoTicket("GERMW");
            this.ticketCallback.kiosk.saveTicket(this.ticket, new GermanTicketCallback(this));
            return;
        }
        // Reached only when the delivered ticket is null.
        pMessage.ShowMessage(pKioskSales.getActivityContext(this.ticketCallback.kiosk), cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MessageKind.Alert);
    }
}
