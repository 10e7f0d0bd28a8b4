/*
 * Decides, once a page of groups is saved on the instance connection, whether to request the next
 * page from the owner or to end the chain with the saved success flag.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.cloud.commons.restful.setup.download.cRestfulListDepartmentGroups;
import com.selvorix.cloud.commons.structs.setup.cDepartmentGroupListResponse;

public class PagedGroupContinuation implements cDownloadSkeleton.IProcessDataCallback {
    public final PagedGroupRequestCallback requestCallback;
    public final Object response;

    public PagedGroupContinuation(final PagedGroupRequestCallback requestCallback, final Object response) {
        this.requestCallback = requestCallback;
        this.response = response;
    }

    @Override
    public void completed(boolean success) {
        // More pages are fetched while the reported total exceeds (page+1)×PAGE_SIZE, and the
        // success flag is not consulted here. For example, a total of 2×PAGE_SIZE+1 fetches pages
        // 1 and 2, and page 2 ends the chain.
        if (((cDepartmentGroupListResponse) response).elements > (requestCallback.page + 1) * cRestfulListDepartmentGroups.PAGE_SIZE) {
            requestCallback.owner.requestGroupPage(requestCallback.languageIso, requestCallback.page + 1, requestCallback.callback);
        } else {
            if (requestCallback.callback != null)
                requestCallback.callback.completed(success);
        }
    }
}
