/*
 * Closes a progress dialog and then, only when a callback was supplied, reports completion to it.
 * loadLicenseProperties posts one of these to the main looper once license properties are fetched,
 * so the dialog is gone before the caller continues.
 */
package com.selvorix.pos.cloud;

import android.app.ProgressDialog;

import com.selvorix.pos.bundles.cBundlesPopup;

/** Dismisses the progress dialog and then notifies the callback, if any. */
public class DismissAndCompleteRunnable implements Runnable {
    public final ProgressDialog dialog;
    public final cBundlesPopup.ILicensePropertiesCallback callback;

    public DismissAndCompleteRunnable(ProgressDialog d,
                                cBundlesPopup.ILicensePropertiesCallback cb) {
        this.dialog = d;
        this.callback = cb;
    }

    @Override public void run() {
        dialog.dismiss();
        if (callback != null) callback.completed();
    }
}
