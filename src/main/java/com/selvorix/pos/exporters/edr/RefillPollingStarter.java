/*
 * Runs on the main thread after the bridge accepts a refill. It sets the fill dialog text to the
 * in-progress message and resets the status to an empty Normal entry. It then schedules the first
 * poll 500 milliseconds later.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

public class RefillPollingStarter implements Runnable {
    public final StartRefillTask task;

    public RefillPollingStarter(StartRefillTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.exporter.setFillDialogMainText(cCore.INSTANCE.getMasterLanguageString("EDR_SURE_REFILL_IN_PROGRESS"));
        this.task.exporter.setFillDialogStatus("", cExporterPaymentSkeleton.StatusKind.Normal);
        new Handler(Looper.getMainLooper()).postDelayed(new RefillPollingRunnable(this), 500);
    }
}
