/*
 * Handles the reply to one page of the department list request for a cDownloadDepartments
 * instance, which stores the page through its own data connection. A successful reply clears the
 * tables on page 0, stores the values and hands the paging decision to
 * DepartmentListPageCompletion. A null reply completes with true and a failed one with false.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cDepartmentListResponse;

public class DepartmentListCallback implements cRestfulBase.RequestCallback {

    /**
     * The downloader whose connection receives the rows and which is asked for the next page.
     */
    public final cDownloadDepartments departments;
    public final int page;
    public final cDownloadSkeleton.IProcessDataCallback callback;
    public final String languageCode;

    public DepartmentListCallback(cDownloadDepartments departments, int page, cDownloadSkeleton.IProcessDataCallback callback, String languageCode) {
        this.departments = departments;
        this.page = page;
        this.callback = callback;
        this.languageCode = languageCode;
    }

    @Override
    public void onStep(String message) {

    }

    @Override
    public void onFinished(Object requester, cRestfulBase.RequestResultStatus success, Object response) {
        if (success == cRestfulBase.RequestResultStatus.Successful) {
            if (page == 0)
                cDownloadDepartments.resetDepartments();
            if (response != null) {
                cDepartmentListResponse lresponse = (cDepartmentListResponse) response;
                departments.storeDepartmentsPage(languageCode,lresponse.values, page, lresponse.elements, new DepartmentListPageCompletion(this,response));
            } else {
                if (callback!=null)
                    callback.completed(true);
            }
        } else {
            if (callback!=null)
                callback.completed(false);
        }
    }

}
