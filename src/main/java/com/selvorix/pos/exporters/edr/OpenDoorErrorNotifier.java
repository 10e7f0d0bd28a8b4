/*
 * Reports an open-door reply whose body parsed to null, sending code -1, result false and the
 * localized door-opening error to the task's callback.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;

public class OpenDoorErrorNotifier implements Runnable {
    public final OpenDoorTask task;

    public OpenDoorErrorNotifier(OpenDoorTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.exporter.SendResponseCallback(this.task.callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_OPENING_DOOR"));
    }
}
