/*
 * Handles the server response for one department-group page. It takes pageSemaphore and starts a
 * DepartmentGroupsNextPageThread when rows remain beyond this page. It then stores the page
 * through DownloadGroups.storeRows with a PageDoneCallback that frees the semaphore.
 * PageDoneCallback reads the public fields to decide whether this page is the last one.
 */
package com.selvorix.pos.server.generators.download;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetDepartmentGroups;
import com.selvorix.pos.commons.syncro.structs.DepartmentGroup;
import com.selvorix.pos.server.generators.download.DownloadSkeleton.IProcessDataCallback;

public class PageResultCallback implements cRestfulBase.RequestCallback {

    public final DownloadGroups owner;
    public final int totalRows;
    public final int currentPage;
    public final IProcessDataCallback onDone;

    public PageResultCallback(final DownloadGroups owner, final int totalRows, final int currentPage, final IProcessDataCallback onDone) {
        this.owner = owner;
        this.totalRows = totalRows;
        this.currentPage = currentPage;
        this.onDone = onDone;
    }

    @Override
    public void onStep(String newStep) {

    }

    @Override
    public void onFinished(Object requestResult, cRestfulBase.RequestResultStatus success, Object processData) {
        try {
            // Blocks until the previous page's PageDoneCallback has released the permit, so page
            // writes do not overlap.
            DownloadGroups.getPageSemaphore().acquire();
            if (success == cRestfulBase.RequestResultStatus.Successful) {
                // Request the next page while this one is being stored
                if (totalRows > ((currentPage + 1) * RestfulServerGetDepartmentGroups.PAGE_SIZE)) {
                    Thread nextPage = new DepartmentGroupsNextPageThread(this);
                    nextPage.start();
                }
                owner.storeRows((DepartmentGroup[]) processData, totalRows, currentPage, new PageDoneCallback(this));
            } else {
                DownloadGroups.pageSemaphore.release();
                if (onDone != null) onDone.completed(false);
            }
        } catch (Exception e) {
            try {DownloadGroups.getPageSemaphore().release();} catch (Exception e2) {}
            if (onDone!=null) onDone.completed(false);
        }
    }
}
