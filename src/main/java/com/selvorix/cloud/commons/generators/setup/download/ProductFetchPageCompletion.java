/*
 * Runs after a page has gone to the data source held by a DepartmentFetchCallback. While the
 * response's element total exceeds (page + 1) * PAGE_SIZE, it requests the next page through the
 * static fetchDepartmentsPage with the same language, source and final callback. Otherwise the
 * final callback gets the store result.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.cloud.commons.restful.setup.download.cRestfulListDepartments;
import com.selvorix.cloud.commons.structs.setup.cProductListResponse;

public class ProductFetchPageCompletion implements cDownloadSkeleton.IProcessDataCallback {

    public final DepartmentFetchCallback parent;
    public final Object response;

    public ProductFetchPageCompletion(DepartmentFetchCallback fetch, Object response) {
        this.parent = fetch;
        this.response = response;
    }

    @Override
    public void completed(boolean success) {
        if (((cProductListResponse) response).elements > ((parent.page + 1) * cRestfulListDepartments.PAGE_SIZE)) {
            cDownloadDepartments.fetchDepartmentsPage(parent.languageCode, parent.source, parent.page + 1, parent.callback);
        } else {
            if (parent.callback!=null)
                parent.callback.completed(success);
        }
    }

}
