/*
 * Runs after each page of price-level products is committed. It always frees the download lock so
 * the next page can go on. It calls the owner's final callback only when the page just finished
 * was the last one, judged from the owner's count and zero-based page index.
 */
package com.selvorix.pos.server.generators.download;

import com.selvorix.pos.commons.syncro.restful.RestfulServerGetPriceLevelProducts;

/**
 * Runs after a page is committed. It always releases the lock, and it signals overall completion
 * only after the last page.
 */
public class PriceLevelProductsPageDoneCallback implements DownloadSkeleton.IProcessDataCallback {
    /**
     * Supplies the total count, the zero-based page index and the final callback.
     */
    public final PriceLevelProductsPageCallback owner;

    public PriceLevelProductsPageDoneCallback(PriceLevelProductsPageCallback priceLevelProductsPageCallback) {
        owner = priceLevelProductsPageCallback;
    }

    @Override
    public void completed(boolean success) {
        // This is the same last-page test as in PriceLevelProductsPageCallback, inverted.
        // Intermediate pages only free the lock, and the next page's callback carries on.
        if (owner.count <= ((owner.page + 1) * RestfulServerGetPriceLevelProducts.PAGE_SIZE)) {
            // The lock is freed before the final callback runs, so it is released whatever that
            // callback does.
            DownloadPriceLevelsProducts.getDownloadLock().release();

            if (owner.callback != null)
                owner.callback.completed(success);
        } else {
            DownloadPriceLevelsProducts.getDownloadLock().release();
        }
    }
}
