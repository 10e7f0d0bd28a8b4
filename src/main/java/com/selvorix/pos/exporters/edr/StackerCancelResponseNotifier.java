/*
 * Reports a stacker-cancellation call that got no response object or a non-200 status, sending
 * code -1 and result false to the task's callback.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.edr.vneComponents.cHttpPaymentResponse;

public class StackerCancelResponseNotifier implements Runnable {
    public final StackerCancelTask task;
    public final cHttpPaymentResponse response;

    public StackerCancelResponseNotifier(StackerCancelTask task, cHttpPaymentResponse response) {
        this.task = task;
        this.response = response;
    }

    @Override
    public void run() {
        // The localized stacker error is always sent. Only when a response object exists is its
        // body added on a new line, so a null response gives the bare text.
        String message = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_CANCELLING_STACKER");
        if (this.response != null) {
            message = new StringBuilder().append(message).append("\n").append(this.response.getResponse()).toString();
        }
        this.task.exporter.SendResponseCallback(this.task.callback, true, -1, false, message);
    }
}
