/*
 * Writes a downloaded ordering-service array to the "HUB" preferences on its own thread, then
 * returns to the main looper to dismiss the progress dialog and notify the sync listener.
 * OrderingServicesSyncCallback starts it when cDBOrderingServices.getSyncEnabled() is false, after
 * creating the dialog on the main thread.
 */
package com.selvorix.pos.database;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.cloud.commons.structs.hub.cOrderingService;

public class OrderingServicesSaveWithDialog extends Thread{
    private final OrderingServicesSyncCallback outer;
    private final ProgressDialog dialog;
    private final cDBOrderingServices.iSyncCallback callback;
    private final Object result;

    public OrderingServicesSaveWithDialog(OrderingServicesSyncCallback outer, Object result, ProgressDialog dialog, cDBOrderingServices.iSyncCallback callback) {
        this.outer = outer;
        this.result = result;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The result must be a cOrderingService array, which is what a successful services request
        // hands to the sync callback.
        cDBOrderingServices.saveServices((cOrderingService[]) result);
        Handler handler = new Handler(Looper.getMainLooper());
        // Dismissing and notifying are posted to the main looper so the dialog is touched only
        // from the UI thread, and the listener runs there after the write has been queued.
        handler.post(() -> {
            dialog.dismiss();
            if (callback!=null)
                callback.finished();
        });
    }
}
