/*
 * Chooses what follows the customer-phone dialog when OutOfStockResultHandler opened it directly,
 * without the customers view. The choice is either the ShowComensales prompt or an automatic
 * one-unit IntroAutoArticulo, and the dialog's OK flag is not read.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;

public class ComensalesPhoneClosedHandler implements cTicketView.IShowAskCustomerPhonCallback {

    private final OutOfStockResultHandler resultHandler;

    public ComensalesPhoneClosedHandler(OutOfStockResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void WindowClosed(boolean OK) {
        // A true askComensales flag shows the prompt and skips the setting.
        if (resultHandler.askComensales) {
            resultHandler.continueListener.creationListener.ticketView.ShowComensales();
            return;
        }

        String comensales = fpConfigData.getConfig("CLNT", "COMENSALESSINO");

        // With the scale model on, "N" is forced, and the default branch enters one unit.
        if (fpConfigData.isScaleModelEnabled()) comensales = "N";
        switch (comensales) {
            case "S":
                resultHandler.continueListener.creationListener.ticketView.ShowComensales();
                break;
            // "T" depends on the header's zone: the prompt when pBasics.isNotNullAndEmpty accepts
            // it, one unit otherwise.
            case "T":
                if (pBasics.isNotNullAndEmpty(resultHandler.continueListener.ticket.GetCabecera().getZona()))
                    resultHandler.continueListener.creationListener.ticketView.ShowComensales();
                else
                    resultHandler.continueListener.creationListener.ticketView.IntroAutoArticulo(new Double(1));
                break;
            default:
                resultHandler.continueListener.creationListener.ticketView.IntroAutoArticulo(new Double(1));
                break;
        }
    }
}
