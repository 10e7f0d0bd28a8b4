/*
 * Handles the response for one page of a group download into a caller-supplied data source, such
 * as the temporary connection of a Reload tracker. Page 0 triggers resetGroupData before saving.
 * Rows are then written with saveGroupRowsToSource, and a TransactionalGroupContinuation chains
 * the next page.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cDepartmentGroupListResponse;

public class TransactionalGroupRequestCallback implements cRestfulBase.RequestCallback {
    public final int page;
    public final cDownloadSkeleton.IProcessDataCallback callback;
    public final String languageIso;
    public final fpGenericDataSource source;

    public TransactionalGroupRequestCallback(final int page, final cDownloadSkeleton.IProcessDataCallback callback, final String languageIso, final fpGenericDataSource source) {
        this.page = page;
        this.callback = callback;
        this.languageIso = languageIso;
        this.source = source;
    }

    @Override
    public void onFinished(Object owner, cRestfulBase.RequestResultStatus result, Object resultData) {
        if (result == cRestfulBase.RequestResultStatus.Successful) {
            // resetGroupData is not given source, and it runs before saveGroupRowsToSource opens a
            // transaction on source.
            if (page == 0) cDownloadGroups.resetGroupData();
            if (resultData != null) {
                cDownloadGroups.saveGroupRowsToSource(languageIso, source, ((cDepartmentGroupListResponse) resultData).values, page, ((cDepartmentGroupListResponse) resultData).elements, new TransactionalGroupContinuation(this, resultData));
            } else {
                if (callback != null)
                    callback.completed(true);
            }
        } else {
            // A failed request reports false and leaves the rows of earlier pages as they were
            // saved.
            if (callback != null)
                callback.completed(false);
        }
    }

    @Override
    public void onStep(String text) { }
}
