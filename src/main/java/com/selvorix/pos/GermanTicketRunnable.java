/*
 * Main-thread step that starts the work-ticket flow for a ticket received by
 * MainThreadTicketListener. When the "CAJA"/"FSC_TAX_GER_WORK" setting equals "A", it opens a
 * parameter window prefilled from the ticket and leaves saving to GermanParamsClickHandler.
 * Otherwise it sets the ticket type and saves the ticket at once, and TicketPrintCallback prints
 * it. A null ticket only shows an alert.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.helpers.cSalesGermanWork;

public class GermanTicketRunnable implements Runnable {
    public final MainThreadTicketListener listener;
    public final sdTicket ticket;

    public GermanTicketRunnable(final MainThreadTicketListener listener, final sdTicket ticket) {
        this.listener = listener;
        this.ticket = ticket;
    }

    @Override
    public void run() {
        if (ticket != null) {
            if (pBasics.isEquals("A",fpConfigData.getConfig("CAJA","FSC_TAX_GER_WORK"))) {
                cSalesGermanWork work;
                work = new cSalesGermanWork(pSales.getContext(listener.sales),listener.sales.context);
                // A parameter is copied only when the ticket already holds that extra entry;
                // otherwise the parameter keeps whatever value the new helper gave it.
                if (ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA")!=null) work.Param1 = ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA").getValor();
                if (ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA")!=null) work.Param2 = ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA").getValor();
                if (ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA")!=null) work.Param3 = ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA").getValor();
                if (ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA")!=null) work.Param4 = ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA").getValor();

                work.setCardCaption(cCommon.getLanguageString(R.string.PEDIR_WORK_WINDOWS_CAPTION));
                work.setCardKind(pEnum.CardKind.Unbound);
                work.setCardParent(listener.sales.context);
                // Passing this runnable lets the handler reach the same ticket and sales screen
                // when the user confirms.
                work.setOnSetValueButtonClickHandler(new GermanParamsClickHandler(this,work));

                work.createLayout("main");
            } else {
                ticket.GetCabecera().setTipoTicket("GERMW");
                listener.sales.saveTicket(ticket,new TicketPrintCallback(this));
            }
        } else {
            pMessage.ShowMessage(pSales.getContext(listener.sales), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MessageKind.Alert);
        }
    }
}
