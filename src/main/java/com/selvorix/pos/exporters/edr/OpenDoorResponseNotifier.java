/*
 * Reports an open-door call that got no response object or a non-200 status, sending code -1 and
 * result false to the task's callback.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.edr.vneComponents.cHttpPaymentResponse;

public class OpenDoorResponseNotifier implements Runnable {
    public final OpenDoorTask task;
    public final cHttpPaymentResponse response;

    public OpenDoorResponseNotifier(OpenDoorTask task, cHttpPaymentResponse response) {
        this.task = task;
        this.response = response;
    }

    @Override
    public void run() {
        // The generic door error is always sent. When a response object exists, its body is added
        // after a newline.
        String message = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_OPENING_DOOR");
        if (this.response != null) {
            message = new StringBuilder().append(message).append("\n").append(this.response.getResponse()).toString();
        }
        this.task.exporter.SendResponseCallback(this.task.callback, true, -1, false, message);
    }
}
