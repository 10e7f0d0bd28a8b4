/*
 * Worker thread started by OrderingCompaniesSyncCallback while cDBOrderingCompanies is not
 * initialized, with a progress dialog already made on the main thread. It writes the downloaded
 * companies here, then posts back to the main looper to dismiss that dialog and call the
 * completion callback when one was given.
 */
package com.selvorix.pos.database;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.cloud.commons.structs.hub.cOrderingCompany;

/**
 * Stores companies off the main thread, then closes the progress dialog and signals completion on
 * the main thread.
 */
public class OrderingCompaniesSaveWithDialog extends Thread {
    public OrderingCompaniesSaveWithDialog(final OrderingCompaniesSyncCallback adapter, final Object companies, final ProgressDialog dialog, final cDBOrderingCompanies.iSyncCallback callback) {
        this.adapter = adapter;
        this.companies = companies;
        this.dialog = dialog;
        this.callback = callback;
    }

    private final OrderingCompaniesSyncCallback adapter;
    private final Object companies;
    private final ProgressDialog dialog;
    private final cDBOrderingCompanies.iSyncCallback callback;

    public void run() {
        // The result object must be a company array, or this cast throws.
        cDBOrderingCompanies.storeCompanies((cOrderingCompany[]) companies);
        // If storing throws, this post is never reached, so the dialog stays and no completion is
        // signalled.
        new Handler(Looper.getMainLooper()).post(() -> {
            dialog.dismiss();
            if ((callback != null))
                callback.finished();
        });
    }
}
