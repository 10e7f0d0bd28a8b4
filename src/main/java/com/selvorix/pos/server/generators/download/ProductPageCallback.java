/*
 * Handles the server's reply for one page of products. It first takes the shared page semaphore.
 * On success it starts a ProductsNextPageThread when products remain beyond this page, then passes
 * the page to processProductAt with a ProductsPageDoneCallback. On failure or any exception it
 * releases the semaphore and reports false.
 */
package com.selvorix.pos.server.generators.download;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestCallback;
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestResultStatus;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetProducts;
import com.selvorix.pos.commons.syncro.structs.Product;

public class ProductPageCallback implements RequestCallback {
    public final DownloadProducts downloader;
    public final int total;
    public final int page;
    public final DownloadSkeleton.IProcessDataCallback completion;

    public ProductPageCallback(final DownloadProducts downloader, final int total, final int page, final DownloadSkeleton.IProcessDataCallback completion) {
        this.downloader = downloader;
        this.total = total;
        this.page = page;
        this.completion = completion;
    }

    @Override
    public void onFinished(Object a_rowid, cRestfulBase.RequestResultStatus a_status, Object a_result) {
        try {
            DownloadProducts.getPageSemaphore().acquire();

            if (a_status == RequestResultStatus.Successful) {
                // Products remain when the total exceeds the count covered up to this page. With a
                // page size of 50 and a total of 120, page 1 tests 120 > 100 and continues; page 2
                // tests 120 > 150 and stops.
                if (total > (page + 1) * RestfulServerGetProducts.PAGE_SIZE) {
                    new ProductsNextPageThread(this).start();
                }

                downloader.processProductAt((Product[]) a_result, total, page, 0, new ProductsPageDoneCallback(this));
            } else {
                DownloadProducts.getPageSemaphore().release();
                if (completion != null) completion.completed(false);
            }
        } catch (Exception e) {
            try { DownloadProducts.getPageSemaphore().release(); } catch (Exception ignored) {}
            if (completion != null) completion.completed(false);
        }
    }

    @Override
    public void onStep(String message) {}
}
