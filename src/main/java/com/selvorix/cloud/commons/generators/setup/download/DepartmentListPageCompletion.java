/*
 * Runs after a page has been stored and decides whether more pages remain. While the reported
 * total exceeds (page + 1) * PAGE_SIZE, it asks the same downloader for the next page with the
 * same language and final callback; otherwise it passes the store result on. If PAGE_SIZE were 50
 * with 120 elements, pages 0 and 1 continue and page 2 stops.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.cloud.commons.restful.setup.download.cRestfulListDepartments;
import com.selvorix.cloud.commons.structs.setup.cDepartmentListResponse;

public class DepartmentListPageCompletion implements cDownloadSkeleton.IProcessDataCallback {

    public final DepartmentListCallback parent;
    public final Object response;

    public DepartmentListPageCompletion(DepartmentListCallback listCallback, Object response) {
        this.parent = listCallback;
        this.response = response;
    }

    @Override
    public void completed(boolean success) {
        if (((cDepartmentListResponse) response).elements > ((parent.page + 1) * cRestfulListDepartments.PAGE_SIZE)) {
            parent.departments.listDepartments(parent.languageCode, parent.page + 1, parent.callback);
        } else {
            if (parent.callback!=null)
                parent.callback.completed(success);
        }
    }

}
