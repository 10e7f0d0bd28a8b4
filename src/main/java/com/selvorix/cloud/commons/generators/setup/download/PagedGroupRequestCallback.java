/*
 * Handles the response for one page of the instance-connection group download. A successful
 * response's rows go to the owner's saveGroupRows with a PagedGroupContinuation that decides
 * whether to fetch more. A null body ends the chain with success, and a failed request ends it
 * with failure.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cDepartmentGroupListResponse;

public class PagedGroupRequestCallback implements cRestfulBase.RequestCallback {
    public final cDownloadGroups owner;
    public final int page;
    public final cDownloadSkeleton.IProcessDataCallback callback;
    public final String languageIso;

    public PagedGroupRequestCallback(final cDownloadGroups owner, final int page, final cDownloadSkeleton.IProcessDataCallback callback, final String languageIso) {
        this.owner = owner;
        this.page = page;
        this.callback = callback;
        this.languageIso = languageIso;
    }

    @Override
    public void onFinished(Object sender, cRestfulBase.RequestResultStatus result, Object resultData) {
        if (result == cRestfulBase.RequestResultStatus.Successful) {
            // Clearing only on page 0 keeps the rows that earlier pages of the same run have
            // already saved.
            if (page == 0) cDownloadGroups.resetGroupData();
            if (resultData != null) {
                owner.saveGroupRows(languageIso, ((cDepartmentGroupListResponse) resultData).values, page, ((cDepartmentGroupListResponse) resultData).elements, new PagedGroupContinuation(this, resultData));
            } else {
                // A successful response with no body counts as a finished download with nothing
                // more to save.
                if (callback != null)
                    callback.completed(true);
            }
        } else {
            if (callback != null)
                callback.completed(false);
        }
    }

    @Override
    public void onStep(String text) { }
}
