/*
 * Stateless dialog adapter: the view and the result go unchanged to pPark's static acceptDialog,
 * and the true return is fixed whatever that call does.
 */
package com.selvorix.pos;

import android.view.View;

import com.selvorix.components.messages.ContentBox;

/**
 * Passes the dialog result to pPark.acceptDialog and always returns true.
 */
public final class ParkDialogAcceptCallback implements ContentBox.OnDialogResult {
    public ParkDialogAcceptCallback() {}

    @Override public final boolean onResult(View v, ContentBox.DialogResult result) {
        pPark.acceptDialog(v, result);
        return true;
    }
}
