/*
 * Wraps the caller's callback for a pre-authorization. When the result arrives it has the owner
 * send the reset signal, and only after that does PreauthResetSignalResultCallback pass the stored
 * result on.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.psCommon;

public class PreauthResetSignalCallback implements cExporterDATACAP.ResponseCallback {
    public final cExporterFIRSTDATA owner;
    public final cExporterDATACAP.ResponseCallback callback;

    public PreauthResetSignalCallback(final cExporterFIRSTDATA owner, final cExporterDATACAP.ResponseCallback callback) {
        super();

        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResult(final int code, final boolean success, final Object payload) {
        psCommon.INSTANCE.isExtendedLog();
        // A missing payload is reported with result code -1
        int resultCode = payload == null ? -1 : code;

        // The caller hears nothing until the reset call answers; the result is held in the
        // follow-up callback meanwhile.
        owner.sendResetSignal_internal(true, new PreauthResetSignalResultCallback(this, resultCode, success, payload));
    }
}
