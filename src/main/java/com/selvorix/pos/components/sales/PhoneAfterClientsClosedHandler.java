/*
 * Chooses what follows the customer-phone dialog in the chain begun by
 * ClientsDialogClosedListener, using the same rules as AfterClientsPhoneClosedHandler: either the
 * ShowComensales prompt or an automatic one-unit IntroAutoArticulo. The OK flag is not read.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;

public class PhoneAfterClientsClosedHandler implements cTicketView.IShowAskCustomerPhonCallback {

    private final ClientsDialogClosedListener clientsListener;

    public PhoneAfterClientsClosedHandler(ClientsDialogClosedListener clientsListener) {
        this.clientsListener = clientsListener;
    }

    @Override
    public void WindowClosed(boolean OK) {
        // askComensales, carried over from OutOfStockCheckCallback, shows the prompt before any
        // setting is read.
        if (this.clientsListener.checkCallback.askComensales) {
            this.clientsListener.checkCallback.creationListener.ticketView.ShowComensales();
            return;
        }

        String comensales = fpConfigData.getConfig("CLNT", "COMENSALESSINO");

        // The scale model forces "N", so the default branch enters one unit.
        if (fpConfigData.isScaleModelEnabled()) comensales = "N";
        switch (comensales) {
            case "S":
                this.clientsListener.checkCallback.creationListener.ticketView.ShowComensales();
                break;
            // "T" shows the prompt when pBasics.isNotNullAndEmpty accepts the header's zone, and
            // enters one unit otherwise.
            case "T":
                if (pBasics.isNotNullAndEmpty(this.clientsListener.checkCallback.ticket.GetCabecera().getZona()))
                    this.clientsListener.checkCallback.creationListener.ticketView.ShowComensales();
                else
                    this.clientsListener.checkCallback.creationListener.ticketView.IntroAutoArticulo(new Double(1));
                break;
            default:
                this.clientsListener.checkCallback.creationListener.ticketView.IntroAutoArticulo(new Double(1));
                break;
        }
    }
}
