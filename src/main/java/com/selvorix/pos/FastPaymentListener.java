/*
 * Reacts to the payment screen's readiness status for one ticket. AskForCustomer opens the
 * customer window through the park's ticket view, with a ViewClientesCallback that keeps this
 * listener; OK goes straight to the second fast-payment step.
 */
package com.selvorix.pos;

import com.selvorix.pos.commons.persistence.sdTicket;

public class FastPaymentListener implements pPayment.IReadyToFinalizeListener {

    public final pPark park;
    public final sdTicket ticket;

    @Override
    public void CurrentStatus(pPayment.ReadyToFinalizeListenerEnum status) {
        switch (status) {
            // Any status other than AskForCustomer and OK is ignored.
            default:
                return;
            case AskForCustomer:
                pPark.getTicketView(this.park).PARENTACTIVITY = this.park;
                this.park.ticketView.ShowViewClientes(new ViewClientesCallback(this));
                return;
            case OK:
                this.park.showFastPaymentContinueStep2(this.ticket);
                return;
        }
    }

    public FastPaymentListener(pPark park, sdTicket ticket) {
        this.park = park;
        this.ticket = ticket;
    }
}
