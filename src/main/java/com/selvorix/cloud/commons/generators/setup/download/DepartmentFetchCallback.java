/*
 * Handles the reply to one page of the department list request in the static download path. A
 * successful reply for page 0 first wipes the department tables. The page is then written to the
 * supplied data source, and ProductFetchPageCompletion decides whether to fetch the next page. An
 * empty successful reply ends the chain with true, and a failed request ends it with false.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cDepartmentListResponse;

public class DepartmentFetchCallback implements cRestfulBase.RequestCallback {

    public final int page;
    public final cDownloadSkeleton.IProcessDataCallback callback;
    public final String languageCode;
    public final fpGenericDataSource source;

    public DepartmentFetchCallback(int page, cDownloadSkeleton.IProcessDataCallback callback, String languageCode, fpGenericDataSource source) {
        this.page = page;
        this.callback = callback;
        this.languageCode = languageCode;
        this.source = source;
    }

    @Override
    public void onStep(String message) {

    }

    @Override
    public void onFinished(Object requester, cRestfulBase.RequestResultStatus success, Object response) {
        if (success == cRestfulBase.RequestResultStatus.Successful) {
            // Only the first page resets the tables, so later pages add to the rows already stored
            // instead of erasing them.
            if (page == 0)
                cDownloadDepartments.resetDepartments();
            if (response != null) {
                cDepartmentListResponse lresponse = (cDepartmentListResponse) response;
                cDownloadDepartments.insertDepartmentsPage(languageCode, source, lresponse.values, page, lresponse.elements, new ProductFetchPageCompletion(this,response));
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
