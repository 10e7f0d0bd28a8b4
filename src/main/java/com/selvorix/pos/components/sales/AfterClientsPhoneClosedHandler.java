/*
 * Chooses what follows the customer-phone dialog in the chain begun by ClientsDialogClosedHandler:
 * either the ShowComensales prompt or an automatic one-unit IntroAutoArticulo. The dialog's OK
 * flag is not read.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;

public class AfterClientsPhoneClosedHandler implements cTicketView.IShowAskCustomerPhonCallback {

    private final ClientsDialogClosedHandler clientsHandler;

    public AfterClientsPhoneClosedHandler(ClientsDialogClosedHandler clientsHandler) {
        this.clientsHandler = clientsHandler;
    }

    @Override
    public void WindowClosed(boolean OK) {
        // A true askComensales flag shows the prompt before any setting is read.
        if (clientsHandler.resultHandler.askComensales) {
            clientsHandler.resultHandler.continueListener.creationListener.ticketView.ShowComensales();
            return;
        }

        String comensales = fpConfigData.getConfig("CLNT", "COMENSALESSINO");

        // The scale model forces "N", which falls to the default branch and enters one unit.
        if (fpConfigData.isScaleModelEnabled()) comensales = "N";
        switch (comensales) {
            case "S":
                clientsHandler.resultHandler.continueListener.creationListener.ticketView.ShowComensales();
                break;
            // "T" shows the prompt only when pBasics.isNotNullAndEmpty accepts the header's zone;
            // otherwise it enters one unit.
            case "T":
                if (pBasics.isNotNullAndEmpty(clientsHandler.resultHandler.continueListener.ticket.GetCabecera().getZona()))
                    clientsHandler.resultHandler.continueListener.creationListener.ticketView.ShowComensales();
                else
                    clientsHandler.resultHandler.continueListener.creationListener.ticketView.IntroAutoArticulo(new Double(1));
                break;
            default:
                clientsHandler.resultHandler.continueListener.creationListener.ticketView.IntroAutoArticulo(new Double(1));
                break;
        }
    }
}
