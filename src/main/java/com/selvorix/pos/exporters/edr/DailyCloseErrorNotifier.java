/*
 * Reports a daily-close reply whose body parsed to null, sending code -1, result false and the
 * localized daily-close error text to the task's callback.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;

public class DailyCloseErrorNotifier implements Runnable {
    public final DailyCloseTask task;

    public DailyCloseErrorNotifier(DailyCloseTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.exporter.SendResponseCallback(this.task.callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_DAILYCLOSE"));
    }
}
