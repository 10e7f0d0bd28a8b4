/*
 * A result callback that ignores every code, flag and message, for callers that need no
 * notification.
 */
package com.selvorix.pos.exporters.edr;

public final class EmptyAutomatedResponseCallback implements cExporterEDRAUTOMATED.ResponseCallback {
    public EmptyAutomatedResponseCallback() {
    }

    @Override
    public final void onResult(int code, boolean res, Object message) {
    }
}
