/*
 * Does the same step as ClientsDialogClosedHandler, but for the OutOfStockCheckCallback chain: it
 * reports the ticket as created, then opens the customer-phone dialog, handled by
 * PhoneAfterClientsClosedHandler.
 */
package com.selvorix.pos.components.sales;

public class ClientsDialogClosedListener implements cTicketView.IShowViewClientesCallback {

    public final OutOfStockCheckCallback checkCallback;

    public ClientsDialogClosedListener(OutOfStockCheckCallback checkCallback) {
        this.checkCallback = checkCallback;
    }

    @Override
    public void WindowClosed(boolean OK) {

        // The OK flag is ignored, and creation is reported as true.
        if (this.checkCallback.creationListener.callback != null) this.checkCallback.creationListener.callback.onTicketCreated(true, this.checkCallback.ticket);

        this.checkCallback.creationListener.ticketView.ShowAskCustomerPhone(new PhoneAfterClientsClosedHandler(this));

    }
}
