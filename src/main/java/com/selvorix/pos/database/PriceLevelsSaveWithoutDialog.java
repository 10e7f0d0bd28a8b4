/*
 * Writes a downloaded price-level payload to preferences on its own thread, then notifies the sync
 * listener on the main looper. It is the variant without a progress dialog, used while
 * cDBOrderingPriceLevels.syncEnabled is true.
 */
package com.selvorix.pos.database;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.cloud.commons.structs.hub.cPriceLevelServices;

public class PriceLevelsSaveWithoutDialog extends Thread{
    private final PriceLevelsSyncCallback outer;
    private final cDBOrderingPriceLevels.iSyncCallback callback;
    private final Object result;

    public PriceLevelsSaveWithoutDialog(PriceLevelsSyncCallback outer, Object result, cDBOrderingPriceLevels.iSyncCallback callback) {
        this.outer = outer;
        this.result = result;
        this.callback = callback;
    }

    @Override
    public void run() {
        cDBOrderingPriceLevels.saveServices((cPriceLevelServices) result);
        Handler handler = new Handler(Looper.getMainLooper());
        // Posting to the main looper lets listeners update UI directly. A null listener is allowed
        // and simply skipped.
        handler.post(() -> {
            if (callback != null) {
                callback.finished();
            }
        });
    }
}
