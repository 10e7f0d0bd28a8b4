/*
 * Dialog-result handler that forwards the captured customer values to the owner's created
 * callback, if any, whatever the dialog answered.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;

import com.selvorix.base.gateway.fpGatewayMessage;

public class CreatedDialogResultSilent implements fpGatewayMessage.OnDialogResult {
    public final CustomerCardBeforePost parent;
    public final ContentValues values;

    public CreatedDialogResultSilent(CustomerCardBeforePost parent, ContentValues values) {
        this.parent = parent;
        this.values = values;
    }

    @Override
    public void onResult(Object tag, Boolean result1) {
        // Unlike the other dialog handlers, it leaves operationPending untouched, so the pending
        // state stays as the caller set it.
        if (this.parent.parent.createdCallback != null) this.parent.parent.createdCallback.onCreated(this.values);
    }
}
