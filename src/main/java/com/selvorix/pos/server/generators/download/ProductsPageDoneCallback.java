/*
 * Runs after each page of products is committed. It frees the page semaphore for the next page
 * and, after the last page only, reports overall success or failure to the owner's completion.
 */
package com.selvorix.pos.server.generators.download;

import com.selvorix.pos.commons.syncro.restful.RestfulServerGetProducts;

/**
 * Runs once a page has been committed and frees the semaphore for the next page.
 */
public class ProductsPageDoneCallback implements DownloadSkeleton.IProcessDataCallback {
    public final ProductPageCallback owner;

    public ProductsPageDoneCallback(final ProductPageCallback owner) {
        this.owner = owner;
    }

    @Override
    public void completed(boolean success) {
        // Only the last page reports the overall completion; earlier pages just release the
        // semaphore.
        if (owner.total > (owner.page + 1) * RestfulServerGetProducts.PAGE_SIZE) {
            DownloadProducts.getPageSemaphore().release();
        } else {
            DownloadProducts.getPageSemaphore().release();
            // A null completion means the last page only frees the semaphore.
            if (owner.completion != null) owner.completion.completed(success);
        }
    }
}
