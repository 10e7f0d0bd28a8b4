/*
 * Receives the result of finishing a refill and, whatever the success flag says, posts the
 * completion step to the main thread so UI work runs there.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

public class RefillCancelCallback implements cExporterEDRAUTOMATED.ICancelCommandCallback {

    public final RefillDialogFillTask fill;

    public RefillCancelCallback(RefillDialogFillTask refillDialogFillTask) {
        fill = refillDialogFillTask;
    }

    @Override
    public void onCompleted(boolean success) {
        new Handler(Looper.getMainLooper()).post(new RefillCancelCompletionTask(this));
    }
}
