/*
 * A thread that fetches the product page after the callback's current page, passing on the
 * callback's products, count and callback unchanged.
 */
package com.selvorix.pos.server.generators.download;

public class PriceLevelProductsNextPageThread extends Thread {
    public final PriceLevelProductsPageCallback owner;
    public PriceLevelProductsNextPageThread(PriceLevelProductsPageCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        DownloadPriceLevelsProducts.fetchProductPage(owner.products, owner.count, owner.page+1, owner.callback);
    }
}
