/*
 * Handles the reply for one supplier page. It keeps the downloader, the caller's completion and
 * the page number so SupplierPageCompletedCallback can ask for the next page.
 */
package com.selvorix.pos.server.generators.download;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.syncro.structs.Supplier;

public class SupplierPageRequestCallback implements cRestfulBase.RequestCallback {
    public final DownloadSuppliers owner;
    public final DownloadSkeleton.IProcessDataCallback completion;
    public final int page;

    public SupplierPageRequestCallback(final DownloadSuppliers owner, final DownloadSkeleton.IProcessDataCallback completion, final int page) {
        this.owner = owner;
        this.completion = completion;
        this.page = page;
    }
    @Override
    public void onFinished(Object requester, cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
        // A null or empty reply ends paging and reports success, and a failed request reports
        // false. A non-empty page is inserted from index 0 with a callback that chains to page +
        // 1.
        if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
            if (data == null) {
                if (this.completion != null) this.completion.completed(true);
            } else {
                Supplier[] suppliers = (Supplier[]) data;
                if (suppliers.length>0) {
                    owner.processPage(suppliers,0, new SupplierPageCompletedCallback(this));
                } else {
                    if (this.completion != null) this.completion.completed(true);
                }
            }
        } else {
            if (this.completion != null) this.completion.completed(false);
        }
    }

    @Override
    public void onStep(String message) {

    }
}
