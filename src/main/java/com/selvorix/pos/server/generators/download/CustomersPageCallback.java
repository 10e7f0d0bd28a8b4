/*
 * Handles the server response for one page of customers. When the page arrives it takes the shared
 * page semaphore. If more customers remain, it starts the download of the following page on its
 * own thread, then passes the rows to DownloadCustomers.saveRows with a PageCompletedCallback that
 * later releases the semaphore. On a failed request or any exception it returns the permit itself
 * and reports failure to the caller's callback.
 */
package com.selvorix.pos.server.generators.download;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetCustomers;
import com.selvorix.pos.commons.syncro.structs.Customer;

public class CustomersPageCallback implements cRestfulBase.RequestCallback {
    public final DownloadCustomers customers;
    public final int totalCount;
    public final int pageNumber;
    public final DownloadSkeleton.IProcessDataCallback callback;

    public CustomersPageCallback(final DownloadCustomers customers, final int totalCount, final int pageNumber, final DownloadSkeleton.IProcessDataCallback callback) {
        this.customers = customers;
        this.totalCount = totalCount;
        this.pageNumber = pageNumber;
        this.callback = callback;
    }

    @Override
    public void onStep(String step) {
    }

    @Override
    public void onFinished(Object request, cRestfulBase.RequestResultStatus result, Object data) {
        try {
            // Blocks until the previous page has finished saving, so pages are written one at a
            // time even though the next download may already be running.
            DownloadCustomers.getPageSemaphore().acquire();

            if (result == cRestfulBase.RequestResultStatus.Successful) {
                // Fetch the next page while this one is being saved
                if (this.totalCount > (this.pageNumber + 1) * RestfulServerGetCustomers.PAGE_SIZE) {
                    (new NextPageThread(this)).start();
                }

                this.customers.saveRows((Customer[]) data, this.totalCount, this.pageNumber, new PageCompletedCallback(this));
            } else {
                DownloadCustomers.pageSemaphore.release();

                if (this.callback != null) {
                    this.callback.completed(false);
                }
            }
        } catch (Exception e) {
            // The permit has to be returned here; otherwise every later page would wait on acquire
            // forever.
            try {
                DownloadCustomers.getPageSemaphore().release();
            } catch (Exception e2) {
            }

            if (this.callback != null) {
                this.callback.completed(false);
            }
        }
    }
}
