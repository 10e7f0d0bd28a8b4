/*
 * Handles the REST answer for one price level during the bulk download. The constructor stores
 * everything needed to resume the level loop: the downloader instance, the level array, this
 * level's index and the final callback. On success the returned rows go to insertProducts on the
 * downloader's genericData, and a NextLevelCallback continues at index + 1. Any other status ends
 * the whole loop by reporting false to the final callback.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cPriceLevel;
import com.selvorix.cloud.commons.structs.setup.cPriceLevelProduct;

public class PriceLevelProductsCallback implements cRestfulBase.RequestCallback {
    public final cDownloadPriceLevelsProducts products;
    public final cPriceLevel[] levels;
    public final int index;
    public final cDownloadSkeleton.IProcessDataCallback callback;

    public PriceLevelProductsCallback(final cDownloadPriceLevelsProducts paramProducts, final cPriceLevel[] paramLevels, final int paramIndex, final cDownloadSkeleton.IProcessDataCallback paramCallback) {
        super();
        products = paramProducts;
        levels = paramLevels;
        index = paramIndex;
        callback = paramCallback;
    }

    @Override
    public void onStep(String message) {
    }

    @Override
    public void onFinished(Object extraData, cRestfulBase.RequestResultStatus requestStatus, Object objectOrCollection) {
        if (requestStatus == cRestfulBase.RequestResultStatus.Successful) {
            // A null collection counts as an empty level, so the loop still advances to the next
            // level.
            final cPriceLevelProduct[] rows = objectOrCollection == null ? new cPriceLevelProduct[0] : (cPriceLevelProduct[]) objectOrCollection;
            cDownloadPriceLevelsProducts.insertProducts(products.genericData, rows, 0,
                    rows.length, false, null, new NextLevelCallback(this));
            return;
        }
        if (callback != null) callback.completed(false);
    }
}
