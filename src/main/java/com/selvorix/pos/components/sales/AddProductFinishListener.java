/*
 * Runs when an add-product worker thread ends for a weighed item. It restarts the ticket view's
 * timer, using the timer-or-park call when the scale model is enabled. It then passes the OK flag
 * and the resulting line to the product-added callback, if one exists.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.sdTicketLine;

public class AddProductFinishListener implements cTicketView.AddProductoThreadListener {

    private final StockCheckedHandler stockHandler;

    public AddProductFinishListener(StockCheckedHandler stockHandler) {
        this.stockHandler = stockHandler;
    }

    @Override
    public void OnFinish(boolean OK, sdTicketLine ticketLine) {
        if (fpConfigData.isScaleModelEnabled()) this.stockHandler.weightHandler.ticketView.notifyStartTimerOrPark();
        else this.stockHandler.weightHandler.ticketView.notifyStartTimer();
        if (this.stockHandler.weightHandler.productAddedCallback != null) this.stockHandler.weightHandler.productAddedCallback.completed(OK, ticketLine);
    }
}
