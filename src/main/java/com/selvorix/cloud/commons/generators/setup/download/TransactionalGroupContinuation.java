/*
 * Makes the same next-page decision as the instance path, but for downloads into a caller-supplied
 * data source. It fetches page+1 through downloadGroupPageToSource only when this page saved
 * successfully and more elements remain.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.cloud.commons.restful.setup.download.cRestfulListDepartmentGroups;
import com.selvorix.cloud.commons.structs.setup.cDepartmentGroupListResponse;

public class TransactionalGroupContinuation implements cDownloadSkeleton.IProcessDataCallback {
    public final TransactionalGroupRequestCallback requestCallback;
    public final Object response;

    public TransactionalGroupContinuation(final TransactionalGroupRequestCallback requestCallback, final Object response) {
        this.requestCallback = requestCallback;
        this.response = response;
    }

    @Override
    public void completed(boolean success) {
        // Unlike the instance path, a failed save stops the chain here and reports false.
        if (success && ((cDepartmentGroupListResponse) response).elements > (requestCallback.page + 1) * cRestfulListDepartmentGroups.PAGE_SIZE) {
            cDownloadGroups.downloadGroupPageToSource(requestCallback.languageIso, requestCallback.source, requestCallback.page + 1, requestCallback.callback);
        } else {
            if (requestCallback.callback != null)
                requestCallback.callback.completed(success);
        }
    }
}
