/*
 * Listens for the answer to the alert shown when region processing fails. Once the alert is
 * answered, it forwards completion to the caller's callback and ignores which button was pressed.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.gateway.fpGatewayMessage;

class ImportErrorListener implements fpGatewayMessage.OnDialogResult {
    private final RegionImportThread thread;
    private final com.selvorix.pos.assist.aRegions.CompletionCallback callback;

    ImportErrorListener(final RegionImportThread thread, final com.selvorix.pos.assist.aRegions.CompletionCallback callback) {
        this.thread = thread;
        this.callback = callback;
    }

    @Override
    public void onResult(Object sender, Boolean result) {
        final com.selvorix.pos.assist.aRegions.CompletionCallback localCallback = this.callback;
        // A null callback is allowed, and closing the alert then reports nothing.
        if (localCallback != null) {
            localCallback.completed(true);
        }
    }
}
