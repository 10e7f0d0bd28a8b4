/*
 * Receives the stock check for a weighed product from WeightProductClickHandler. If stock is
 * available, it builds an add-product request with the net weight as units and runs it on a new
 * AddProductoThread, whose end AddProductFinishListener handles. Otherwise it restarts the timer
 * and reports failure.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.data.fpConfigData;

public class StockCheckedHandler implements cTicketView.AvailableStockListener {

    public final WeightProductClickHandler weightHandler;
    public final double quantity;

    public StockCheckedHandler(WeightProductClickHandler weightHandler, double quantity) {
        this.weightHandler = weightHandler;
        this.quantity = quantity;
    }

    @Override
    public void resultDelivery(boolean OK) {
        if (OK) {
            // The request is an inner-class instance of the handler's own ticket view, and it
            // takes the price, article and pack data from the handler.
            com.selvorix.pos.components.sales.cTicketView.AddProductoRequest ned1 = weightHandler.ticketView.new AddProductoRequest();
            ned1.clientCode = null;
            ned1.articleCode = weightHandler.articleCode;
            ned1.units = quantity;
            ned1.price = weightHandler.price;
            ned1.article = weightHandler.article;
            ned1.packInfo = weightHandler.packInfo;
            ned1.kitchenOrder = weightHandler.kitchenOrder;

            // AddProductFinishListener receives this handler so that, when the thread ends, it can
            // reach the view and the product-added callback.
            cTicketView.AddProductoThread hnew = weightHandler.ticketView.new AddProductoThread(ned1, weightHandler.ticketView.threadSemaphore, new AddProductFinishListener(this));
            hnew.setPriority(Thread.NORM_PRIORITY);
            hnew.start();
        } else {
            // This is the same timer restart as in AddProductFinishListener, and the callback gets
            // false with no line.
            if (fpConfigData.isScaleModelEnabled()) weightHandler.ticketView.notifyStartTimerOrPark();
            else weightHandler.ticketView.notifyStartTimer();
            if (weightHandler.productAddedCallback != null) weightHandler.productAddedCallback.completed(false, null);
        }
    }
}
