/*
 * Runs when a page's rows have been saved and releases the shared page semaphore, so the next
 * page's save can start.
 */
package com.selvorix.pos.server.generators.download;

import com.selvorix.pos.commons.syncro.restful.RestfulServerGetCustomers;

public class PageCompletedCallback implements DownloadSkeleton.IProcessDataCallback {
    public final CustomersPageCallback owner;

    public PageCompletedCallback(CustomersPageCallback owner) {
        this.owner = owner;
    }

    @Override
    public void completed(boolean result) {
        // A failed save ends the chain with failure.
        if (!result) {
            DownloadCustomers.getPageSemaphore().release();
            if (owner.callback != null) {
                owner.callback.completed(false);
            }
            return;
        }
        // More pages pending: the last page reports completion
        if (owner.totalCount > (owner.pageNumber + 1) * RestfulServerGetCustomers.PAGE_SIZE) {
            DownloadCustomers.getPageSemaphore().release();
            return;
        }
        // Last page: the permit is released first, then true is reported to the caller's callback,
        // which was passed along the whole chain.
        DownloadCustomers.getPageSemaphore().release();
        if (owner.callback != null) {
            owner.callback.completed(true);
        }
    }
}
