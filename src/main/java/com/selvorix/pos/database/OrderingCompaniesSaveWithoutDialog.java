/*
 * Worker thread started by OrderingCompaniesSyncCallback once cDBOrderingCompanies is initialized:
 * it writes the downloaded companies on this thread and then posts the optional completion
 * callback to the main looper. The result must be a cOrderingCompany array; any other type makes
 * the cast throw before anything is stored.
 */
package com.selvorix.pos.database;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.cloud.commons.structs.hub.cOrderingCompany;

/**
 * Same as the dialog variant but with no dialog to dismiss.
 */
public class OrderingCompaniesSaveWithoutDialog extends Thread {
    public OrderingCompaniesSaveWithoutDialog(final OrderingCompaniesSyncCallback adapter, final Object companies, final cDBOrderingCompanies.iSyncCallback callback) {
        this.adapter = adapter;
        this.companies = companies;
        this.callback = callback;
    }

    private final OrderingCompaniesSyncCallback adapter;
    private final Object companies;
    private final cDBOrderingCompanies.iSyncCallback callback;
    public void run() {
        cDBOrderingCompanies.storeCompanies((cOrderingCompany[]) companies);
        // Completion is posted so the callback always runs on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if ((callback != null))
                callback.finished();
        });
    }
}
