/*
 * Runs the internal reset signal after an earlier step, then reports that earlier step's result
 * rather than the signal's.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.psCommon;

public
class ResetSignalCallback implements cExporterDATACAP.ResponseCallback {
    public final cExporterDATACAP datacap;
    public final cExporterDATACAP.ResponseCallback callback;

    public ResetSignalCallback(cExporterDATACAP datacap, cExporterDATACAP.ResponseCallback callback) {
        this.datacap = datacap;
        this.callback = callback;
    }

    @Override
    public void onResult(int responseCode, boolean error, Object tag) {
        psCommon.INSTANCE.isExtendedLog();

        // A null tag marks the result as missing. For example, code 200 with a null tag is passed
        // on as -1.
        if (tag == null)
            responseCode = -1;

        // The earlier code, flag and tag are captured for ResetSignalForwardCallback, which sends
        // them once the signal completes.
        datacap.sendResetSignal_internal(true, new ResetSignalForwardCallback(this, responseCode, error, tag));
    }
}
