/*
 * Reports a start-refill reply whose body parsed to null, sending code -1, result false and the
 * localized refill error to the task's callback.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;

public class RefillErrorNotifier implements Runnable {
    public final StartRefillTask task;

    public RefillErrorNotifier(StartRefillTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.exporter.SendResponseCallback(this.task.callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_REFILLING"));
    }
}
