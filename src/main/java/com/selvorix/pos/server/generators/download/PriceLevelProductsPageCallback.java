/*
 * Handles the reply to one page request of price-level products. It acquires the shared download
 * lock, then on success starts PriceLevelProductsNextPageThread when rows remain beyond this page,
 * and passes the page to storeProducts with a PriceLevelProductsPageDoneCallback built from this
 * object. On failure, or on any exception, it releases the lock and reports false to callback.
 */
package com.selvorix.pos.server.generators.download;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetPriceLevelProducts;
import com.selvorix.pos.commons.syncro.structs.PriceLevelProduct;

public class PriceLevelProductsPageCallback implements cRestfulBase.RequestCallback {
    public final DownloadPriceLevelsProducts products;
    /**
     * Total row count from the count request, used to decide whether another page follows.
     */
    public final int count;
    public final int page;
    public final DownloadSkeleton.IProcessDataCallback callback;

    public PriceLevelProductsPageCallback(final DownloadPriceLevelsProducts products, final int count, final int page, final DownloadSkeleton.IProcessDataCallback callback) {
        this.products = products;
        this.count = count;
        this.page = page;
        this.callback = callback;
    }

    @Override
    public void onFinished(Object task, cRestfulBase.RequestResultStatus result, Object data) {
        try {
            // Blocks until the single permit is free, so only one page reply at a time gets past
            // this point.
            DownloadPriceLevelsProducts.getDownloadLock().acquire();

            if (result == cRestfulBase.RequestResultStatus.Successful) {
                // Request the next page right away; the lock keeps page storing sequential
                if (count > ((page + 1) * RestfulServerGetPriceLevelProducts.PAGE_SIZE))
                    new PriceLevelProductsNextPageThread(this).start();

                products.storeProducts((PriceLevelProduct[])data,count,page,new PriceLevelProductsPageDoneCallback(this));
            } else {
                DownloadPriceLevelsProducts.getDownloadLock().release();

                if (callback != null)
                    callback.completed(false);
            }
        } catch (Exception e) {
            try {
                DownloadPriceLevelsProducts.getDownloadLock().release();
            } catch (Exception ignore) {
            }

            if (callback != null)
                callback.completed(false);
        }
    }

    @Override
    public void onStep(String message) {

    }
}
