/*
 * Listens for the information message shown after the region tables were generated. Once the user
 * dismisses it, the caller's completion callback receives true.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.gateway.fpGatewayMessage;

class ImportSuccessListener implements fpGatewayMessage.OnDialogResult {
    private final RegionImportThread thread;
    private final com.selvorix.pos.assist.aRegions.CompletionCallback callback;

    ImportSuccessListener(final RegionImportThread thread, final com.selvorix.pos.assist.aRegions.CompletionCallback callback) {
        this.thread = thread;
        this.callback = callback;
    }

    @Override
    public void onResult(Object sender, Boolean result) {
        final com.selvorix.pos.assist.aRegions.CompletionCallback localCallback = this.callback;
        // A null callback is allowed, and dismissing the message then reports nothing.
        if (localCallback != null) {
            localCallback.completed(true);
        }
    }
}
