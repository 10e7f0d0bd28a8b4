/*
 * Receives the out-of-stock product list while a new ticket is being set up, then continues the
 * setup. When CreateNewTicket_Internal_SetCustomer returns true for the ticket's rate, the
 * customers view opens first, handled by ClientsDialogClosedListener. Otherwise creation is
 * reported at once and the customer-phone dialog opens, handled by PhoneDialogClosedListener.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.pos.commons.persistence.cPersistOutOfStock;
import com.selvorix.pos.commons.persistence.sdTicket;

import java.util.ArrayList;

public class OutOfStockCheckCallback implements cPersistOutOfStock.IOutOfStockCallback {

    public final TicketCreationListener creationListener;
    public final sdTicket ticket;
    public final boolean askComensales;

    public OutOfStockCheckCallback(TicketCreationListener creationListener, sdTicket ticket, boolean askComensales) {
        this.creationListener = creationListener;
        this.ticket = ticket;
        this.askComensales = askComensales;
    }

    @Override
    public void result(boolean resultDelivery, ArrayList<String> outOfStockProductIds) {
        // The list replaces the static shared one before any dialog opens; resultDelivery itself
        // is not checked.
        cPersistOutOfStock.currentOutOfStockProducts = outOfStockProductIds;
        if (this.creationListener.ticketView.CreateNewTicket_Internal_SetCustomer(this.ticket.GetCabecera().getTarifa())) {
            this.creationListener.ticketView.ShowViewClientes(new ClientsDialogClosedListener(this));
        } else {
            // On this branch creation is reported here, because ClientsDialogClosedListener, which
            // would otherwise report it, is not involved.
            if (this.creationListener.callback != null) this.creationListener.callback.onTicketCreated(true, this.ticket);
            this.creationListener.ticketView.ShowAskCustomerPhone(new PhoneDialogClosedListener(this));
        }
    }
}
