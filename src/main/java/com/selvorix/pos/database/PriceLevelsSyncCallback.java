/*
 * Receives the result of the price-level REST request started by cDBOrderingPriceLevels.syncForced
 * and routes it to storage. On success it moves to the main looper, optionally builds a progress
 * dialog there, and starts one of the two save threads, which call the listener once the data is
 * stored. On error the listener is called at once. Any other status leaves the listener uncalled.
 * The listener passed to the constructor is the one every path notifies.
 */
package com.selvorix.pos.database;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.components.messages.ProgressDialogIndeterminate;

public class PriceLevelsSyncCallback implements cRestfulBase.RequestCallback {
    private final cDBOrderingPriceLevels.iSyncCallback callback;

    public PriceLevelsSyncCallback(cDBOrderingPriceLevels.iSyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStep(String step) {
    }

    @Override
    public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object result) {
        // Only Successful and Error reach the listener; on Error it is invoked on whatever thread
        // delivered onFinished, not necessarily the main thread.
        switch (status) {
            case Successful:
                // The hop to the main looper lets processResult create the progress dialog on the
                // UI thread before any background work starts.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> processResult(result, callback));
                break;
            case Error:
                if (callback!=null)
                    callback.finished();
                break;
            default:
                break;
        }
    }

    // Stores the downloaded data on a worker thread; a progress dialog is shown unless syncEnabled is set
    private void processResult(Object result, cDBOrderingPriceLevels.iSyncCallback callback) {
        // syncEnabled defaults to true, so the dialog branch runs only after a caller sets it to
        // false.
        if (!cDBOrderingPriceLevels.getSyncEnabled()) {
            ProgressDialog dlgProgress = ProgressDialogIndeterminate.newInstance(psCommon.INSTANCE.getContext(),
                    psCommon.INSTANCE.getMasterLanguageString("Procesando____"),
                    psCommon.INSTANCE.getMasterLanguageString("PleaseWaitRegionProperties___"),
                    psCommon.currentPragma.indeterminateColor);
            Thread th = new PriceLevelsSaveWithDialog(this, result, dlgProgress, callback);
            th.start();
        } else {
            Thread th = new PriceLevelsSaveWithoutDialog(this, result, callback);
            th.start();
        }
    }
}
