/*
 * Dialog-result handler that ignores the dialog's answer, clears the owner's pending flag and
 * hands the captured customer values to the created callback.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;

import com.selvorix.base.gateway.fpGatewayMessage;

public class CreatedDialogResult implements fpGatewayMessage.OnDialogResult {
    public final CustomerCardBeforePost parent;
    public final ContentValues values;

    public CreatedDialogResult(CustomerCardBeforePost parent, ContentValues values) {
        this.parent = parent;
        this.values = values;
    }

    @Override
    public void onResult(Object tag, Boolean result1) {
        this.parent.parent.operationPending = false;
        // The callback is optional; when none is registered the values are simply dropped.
        if (this.parent.parent.createdCallback != null) this.parent.parent.createdCallback.onCreated(this.values);
    }
}
