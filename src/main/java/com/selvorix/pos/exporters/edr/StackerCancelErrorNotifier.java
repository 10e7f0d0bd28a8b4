/*
 * Reports a stacker-cancellation reply whose body parsed to null, sending code -1, result false
 * and the localized stacker error to the task's callback.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;

public class StackerCancelErrorNotifier implements Runnable {
    public final StackerCancelTask task;

    public StackerCancelErrorNotifier(StackerCancelTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.exporter.SendResponseCallback(this.task.callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_CANCELLING_STACKER"));
    }
}
