/*
 * Second step of the pre-authorization chain. It holds the code, success flag and payload captured
 * by PreauthResetSignalCallback, and reaches the owner and the caller's callback through that
 * parent.
 */
package com.selvorix.pos.exporters;

// Forwards the original pre-authorization result once the reset signal has completed.
public class PreauthResetSignalResultCallback implements cExporterDATACAP.ResponseCallback {
    public final PreauthResetSignalCallback parent;
    public final int resultCode;
    public final boolean success;
    public final Object payload;

    public PreauthResetSignalResultCallback(final PreauthResetSignalCallback parent, final int resultCode, final boolean success, final Object payload) {
        super();

        this.parent = parent;
        this.resultCode = resultCode;
        this.success = success;
        this.payload = payload;
    }

    @Override
    public void onResult(final int resetCode, final boolean resetSuccess, final Object resetPayload) {

        // The reset call's own code, flag and payload are ignored, so a failed reset never changes
        // the outcome the caller receives.
        PreauthResetSignalCallback outer = this.parent;
        outer.owner.SendResponseCallback(outer.callback,true, this.resultCode, this.success, this.payload);

    }
}
