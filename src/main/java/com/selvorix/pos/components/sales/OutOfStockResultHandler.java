/*
 * Does the same as OutOfStockCheckCallback for tickets reached through ShowTicketContinueListener:
 * it stores the out-of-stock list and continues the setup. If CreateNewTicket_Internal_SetCustomer
 * returns true for the rate, the customers view opens first, handled by
 * ClientsDialogClosedHandler. Otherwise creation is reported and the customer-phone dialog opens,
 * handled by ComensalesPhoneClosedHandler.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.pos.commons.persistence.cPersistOutOfStock;

import java.util.ArrayList;

public class OutOfStockResultHandler implements cPersistOutOfStock.IOutOfStockCallback {

    public final ShowTicketContinueListener continueListener;
    public final boolean askComensales;

    public OutOfStockResultHandler(ShowTicketContinueListener continueListener, boolean askComensales ) {
        this.continueListener = continueListener;
        this.askComensales = askComensales;
    }

    @Override
    public void result(boolean OK, ArrayList<String> outOfStockProductIds) {

        // This replaces the static list shared with the rest of the app; the OK flag is not
        // checked.
        cPersistOutOfStock.currentOutOfStockProducts = outOfStockProductIds;
        if (this.continueListener.creationListener.ticketView.CreateNewTicket_Internal_SetCustomer(continueListener.ticket.GetCabecera().getTarifa())) {
            this.continueListener.creationListener.ticketView.ShowViewClientes(new ClientsDialogClosedHandler(this));
        } else {
            if (this.continueListener.creationListener.callback != null) this.continueListener.creationListener.callback.onTicketCreated(true, this.continueListener.ticket);
            this.continueListener.creationListener.ticketView.ShowAskCustomerPhone(new ComensalesPhoneClosedHandler(this));
        }
    }
}
