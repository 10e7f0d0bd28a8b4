/*
 * Dialog-result handler that ignores the tag and the dialog's answer, clears the owner's pending
 * flag, then passes the captured values to the created callback if one is registered.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;

import com.selvorix.base.gateway.fpGatewayMessage;

public class CreatedDialogResultClearingBusy implements fpGatewayMessage.OnDialogResult {

    public final CustomerCardBeforePost parent;
    public final ContentValues values;

    public CreatedDialogResultClearingBusy(CustomerCardBeforePost parent, ContentValues values) {
        this.parent = parent;
        this.values = values;
    }

    @Override
    public void onResult(Object tag, Boolean result) {
        // Cleared first, so the callback already sees no operation pending.
        this.parent.parent.operationPending = false;
        if (this.parent.parent.createdCallback != null) this.parent.parent.createdCallback.onCreated(this.values);
    }
}
