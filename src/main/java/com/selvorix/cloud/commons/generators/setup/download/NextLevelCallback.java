/*
 * Resumes the level loop after one level's rows are inserted, moving to the level after the
 * owner's index with the owner's final callback, whatever the success flag.
 */
package com.selvorix.cloud.commons.generators.setup.download;

public class NextLevelCallback implements cDownloadSkeleton.IProcessDataCallback {
    public final PriceLevelProductsCallback owner;

    public NextLevelCallback(final PriceLevelProductsCallback paramOwner) {
        super();
        owner=paramOwner;
    }

    @Override
    public void completed(boolean success) {
        cDownloadPriceLevelsProducts.continueLevels(owner.products, owner.levels, owner.index + 1, owner.callback);
    }
}
