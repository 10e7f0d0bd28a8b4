/*
 * Chooses what follows the customer-phone dialog when OutOfStockCheckCallback opened it without
 * the customers view. The choice is either the ShowComensales prompt or an automatic one-unit
 * IntroAutoArticulo, and the OK flag is not read.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;

public class PhoneDialogClosedListener implements cTicketView.IShowAskCustomerPhonCallback {

    private final OutOfStockCheckCallback checkCallback;

    public PhoneDialogClosedListener(OutOfStockCheckCallback checkCallback) {
        this.checkCallback = checkCallback;
    }

    @Override
    public void WindowClosed(boolean OK) {
        // A true askComensales flag shows the prompt and skips the configuration.
        if (this.checkCallback.askComensales) {
            this.checkCallback.creationListener.ticketView.ShowComensales();
            return;
        }

        String comensales = fpConfigData.getConfig("CLNT", "COMENSALESSINO");

        // With the scale model on, "N" is forced and one unit is entered.
        if (fpConfigData.isScaleModelEnabled()) comensales = "N";
        switch (comensales) {
            case "S":
                this.checkCallback.creationListener.ticketView.ShowComensales();
                break;
            // "T" checks the header's zone: the prompt if pBasics.isNotNullAndEmpty accepts it,
            // one unit if not.
            case "T":
                if (pBasics.isNotNullAndEmpty(this.checkCallback.ticket.GetCabecera().getZona())) {
                    this.checkCallback.creationListener.ticketView.ShowComensales();
                } else {
                    this.checkCallback.creationListener.ticketView.IntroAutoArticulo(new Double(1));
                }
                break;
            default:
                this.checkCallback.creationListener.ticketView.IntroAutoArticulo(new Double(1));
                break;
        }
    }
}
