/*
 * Writes a downloaded price-level payload to the "HUB" preferences on its own thread, then returns
 * to the main looper to dismiss the progress dialog and notify the sync listener.
 * PriceLevelsSyncCallback starts it when cDBOrderingPriceLevels.getSyncEnabled() is false, after
 * creating the dialog on the main thread.
 */
package com.selvorix.pos.database;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.cloud.commons.structs.hub.cPriceLevelServices;

public class PriceLevelsSaveWithDialog extends Thread{
    private final PriceLevelsSyncCallback outer;
    private final ProgressDialog dialog;
    private final cDBOrderingPriceLevels.iSyncCallback callback;
    private final Object result;

    public PriceLevelsSaveWithDialog(PriceLevelsSyncCallback outer, Object result, ProgressDialog dialog, cDBOrderingPriceLevels.iSyncCallback callback) {
        this.outer = outer;
        this.result = result;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The result must be a single cPriceLevelServices object, which is what a successful
        // price-level request hands to the sync callback.
        cDBOrderingPriceLevels.saveServices((cPriceLevelServices) result);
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
