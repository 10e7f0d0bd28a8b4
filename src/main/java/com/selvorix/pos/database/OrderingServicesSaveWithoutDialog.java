/*
 * Writes a downloaded ordering-service array to preferences on its own thread, then notifies the
 * sync listener on the main looper. It is the variant without a progress dialog, used while
 * cDBOrderingServices.syncEnabled is true.
 */
package com.selvorix.pos.database;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.cloud.commons.structs.hub.cOrderingService;

public class OrderingServicesSaveWithoutDialog extends Thread{
    private final OrderingServicesSyncCallback outer;
    private final cDBOrderingServices.iSyncCallback callback;
    private final Object result;

    public OrderingServicesSaveWithoutDialog(OrderingServicesSyncCallback outer, Object result, cDBOrderingServices.iSyncCallback callback) {
        this.outer = outer;
        this.result = result;
        this.callback = callback;
    }

    @Override
    public void run() {
        cDBOrderingServices.saveServices((cOrderingService[]) result);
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
