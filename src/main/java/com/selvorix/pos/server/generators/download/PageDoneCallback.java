/*
 * Completes the storing of one department-group page by releasing pageSemaphore so the next page
 * can be stored. It forwards the result to the original onDone only when the stored page was the
 * last one.
 */
package com.selvorix.pos.server.generators.download;

import com.selvorix.pos.commons.syncro.restful.RestfulServerGetDepartmentGroups;
import com.selvorix.pos.server.generators.download.DownloadSkeleton.IProcessDataCallback;

public class PageDoneCallback implements IProcessDataCallback {
    private final PageResultCallback owner;

    public PageDoneCallback(PageResultCallback owner) {
        this.owner = owner;
    }

    @Override
    public void completed(boolean result) {
        if (owner.totalRows > ((owner.currentPage + 1) * RestfulServerGetDepartmentGroups.PAGE_SIZE)) {
            DownloadGroups.getPageSemaphore().release();
        } else {
            DownloadGroups.getPageSemaphore().release();
            // Reports the result from storing the last page.
            if (owner.onDone != null) owner.onDone.completed(result);
        }
    }
}
