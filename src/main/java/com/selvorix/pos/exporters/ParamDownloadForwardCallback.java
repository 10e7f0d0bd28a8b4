/*
 * Relays the internal parameter download's code, flag and response unchanged to the parent's
 * stored callback via datacap.SendResponseCallback.
 */
package com.selvorix.pos.exporters;

public
class ParamDownloadForwardCallback implements cExporterDATACAP.ResponseCallback {
    public final ParamDownloadCallback parent;

    public ParamDownloadForwardCallback(ParamDownloadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(int responseCode, boolean error, Object response) {
        parent.datacap.SendResponseCallback(parent.callback, true, responseCode, error, response);
    }
}
