/*
 * Forwards the dialog's view and result to pPark.dialogAlwaysAllowed and returns true for every
 * result.
 */
package com.selvorix.pos;

import android.view.View;

import com.selvorix.components.messages.ContentBox;

public final class ParkDialogResultCallback implements ContentBox.OnDialogResult {
    public ParkDialogResultCallback() {}

    @Override public final boolean onResult(View v, ContentBox.DialogResult result) {
        pPark.dialogAlwaysAllowed(v, result);
        return true;
    }
}
