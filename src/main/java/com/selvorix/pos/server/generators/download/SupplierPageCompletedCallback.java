/*
 * Continues supplier paging once a page's rows are stored. On success it requests page + 1 through
 * the owner with the original completion; on failure it reports false to that completion and
 * requests nothing more.
 */
package com.selvorix.pos.server.generators.download;

public class SupplierPageCompletedCallback implements DownloadSkeleton.IProcessDataCallback {
    public final SupplierPageRequestCallback pageRequest;

    public SupplierPageCompletedCallback(final SupplierPageRequestCallback pageRequest) {
        this.pageRequest = pageRequest;
    }
    @Override
    public void completed(boolean value) {
        if (value) {
            this.pageRequest.owner.requestPage(this.pageRequest.page + 1,this.pageRequest.completion);
        } else {
            if (this.pageRequest.completion != null) this.pageRequest.completion.completed(false);
        }
    }
}
