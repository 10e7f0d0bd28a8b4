/*
 * Runs when the customers view closes in the OutOfStockResultHandler chain. It reports the ticket
 * as created to the creation callback, then opens the customer-phone dialog, whose closing
 * AfterClientsPhoneClosedHandler handles.
 */
package com.selvorix.pos.components.sales;

public class ClientsDialogClosedHandler implements cTicketView.IShowViewClientesCallback {

    public final OutOfStockResultHandler resultHandler;

    public ClientsDialogClosedHandler(OutOfStockResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void WindowClosed(boolean OK) {

        // Success is reported whatever OK value the view returned.
        if (this.resultHandler.continueListener.creationListener.callback != null) this.resultHandler.continueListener.creationListener.callback.onTicketCreated(true, this.resultHandler.continueListener.ticket);

        this.resultHandler.continueListener.creationListener.ticketView.ShowAskCustomerPhone(new AfterClientsPhoneClosedHandler(this));

    }
}
