/*
 * Chains a parameter download onto an earlier step. Whatever that step reports, onResult starts
 * datacap's internal download with false. The final result reaches the stored callback through
 * ParamDownloadForwardCallback.
 */
package com.selvorix.pos.exporters;

public
class ParamDownloadCallback implements cExporterDATACAP.ResponseCallback {
    public final cExporterDATACAP datacap;
    public final cExporterDATACAP.ResponseCallback callback;

    public ParamDownloadCallback(cExporterDATACAP datacap, cExporterDATACAP.ResponseCallback callback) {
        this.datacap = datacap;
        this.callback = callback;
    }

    @Override
    public void onResult(int responseCode, boolean error, Object tag) {
        // The earlier code, flag and tag are dropped, so the download runs even after a failure.
        datacap.sendParamDownload_internal(false, new ParamDownloadForwardCallback(this));
    }
}
