/*
 * Turns the result of a DATACAP-style request into a FirstData reset signal. onResult passes the
 * outcome to sendResetSignal_internal inside a ResetSignalResultCallback that also holds this
 * relay and, through it, the caller's callback.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.psCommon;

public class FirstDataResetSignalCallback implements cExporterDATACAP.ResponseCallback {
    public final cExporterFIRSTDATA owner;
    public final cExporterDATACAP.ResponseCallback callback;

    public FirstDataResetSignalCallback(final cExporterFIRSTDATA owner, final cExporterDATACAP.ResponseCallback callback) {
        super();
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResult(final int code, final boolean success, final Object payload) {
        psCommon.INSTANCE.isExtendedLog();
        // A missing payload is reported with result code -1
        int resultCode = payload == null ? -1 : code;
        // The first argument is true for every result, successful or not.
        owner.sendResetSignal_internal(true, new ResetSignalResultCallback(this, resultCode, success, payload));
    }
}
