/*
 * Receives the out-of-stock list that OutOfStockCreatedHandler requested.
 */
package com.selvorix.pos;

import com.selvorix.pos.commons.persistence.cPersistOutOfStock;

import java.util.ArrayList;

public class OutOfStockResultCallback implements cPersistOutOfStock.IOutOfStockCallback {
    public final OutOfStockCreatedHandler handler;

    public OutOfStockResultCallback(OutOfStockCreatedHandler handler) {
        this.handler = handler;
    }

    @Override
    public void result(boolean success, ArrayList<String> result) {
        // Stored in the shared static field even when success is false.
        cPersistOutOfStock.currentOutOfStockProducts = result;

        // Redraws the product page only when the sales screen has a sales component.
        if (pSales.getSalesComponent(this.handler.sales)!=null)
            this.handler.sales.salesComponent.refreshCurrentProductPage();

    }
}
