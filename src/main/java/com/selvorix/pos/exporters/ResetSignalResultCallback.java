/*
 * Second step of the sale chain. It holds the code, success flag and payload of a payment result
 * and, once the owner's reset signal call answers, forwards them through the parent's owner and
 * callback.
 */
package com.selvorix.pos.exporters;

// Forwards the original payment result once the reset signal has completed.
public class ResetSignalResultCallback implements cExporterDATACAP.ResponseCallback {
    public final FirstDataResetSignalCallback parent;
    public final int resultCode;
    public final boolean success;
    public final Object payload;

    public ResetSignalResultCallback(final FirstDataResetSignalCallback parent, final int resultCode, final boolean success, final Object payload) {
        super();
        this.parent = parent;
        this.resultCode = resultCode;
        this.success = success;
        this.payload = payload;
    }

    @Override
    public void onResult(final int resetCode, final boolean resetSuccess, final Object resetPayload) {
        FirstDataResetSignalCallback outer = this.parent;
        outer.owner.SendResponseCallback(outer.callback,true, this.resultCode, this.success, this.payload);
    }
}
