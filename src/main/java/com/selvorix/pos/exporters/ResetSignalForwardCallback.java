/*
 * Waits for the internal reset signal to finish, then reports the result that ResetSignalCallback
 * captured to that callback's stored caller.
 */
package com.selvorix.pos.exporters;

public
class ResetSignalForwardCallback implements cExporterDATACAP.ResponseCallback {
    public final ResetSignalCallback parent;
    public final int resultCode;
    public final boolean flag;
    public final Object data;

    public ResetSignalForwardCallback(ResetSignalCallback parent, int code, boolean flag, Object data) {
        this.parent = parent;
        this.resultCode = code;
        this.flag = flag;
        this.data = data;
    }

    @Override
    public void onResult(int responseCode, boolean error, Object response) {
        // The signal's own code, flag and response are ignored; the values captured at
        // construction are sent instead.
        parent.datacap.SendResponseCallback(parent.callback, true, resultCode, flag, data);
    }
}
