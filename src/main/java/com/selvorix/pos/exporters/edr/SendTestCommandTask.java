/*
 * Starts one status request for a running cash operation and bundles everything the poll needs.
 * The start time and timeout form the deadline, the total is shown in the dialog, and the cancel
 * flag decides how an abort is reported.
 */
package com.selvorix.pos.exporters.edr;

import java.util.Date;

public class SendTestCommandTask implements Runnable {
    public final cExporterEDRAUTOMATED owner;
    public final String operationCode;
    public final String operationName;
    public final cExporterEDRAUTOMATED.ResponseCallback callback;
    public final boolean cancelable;
    public final Date startTime;
    public final double timeoutMs;
    public final double totalAmount;
    public final boolean isRetry;

    public SendTestCommandTask(cExporterEDRAUTOMATED owner, String operationCode, String operationName, cExporterEDRAUTOMATED.ResponseCallback callback, boolean cancelable, Date startTime, double timeoutMs, double totalAmount, boolean isRetry) {
        this.owner = owner;
        this.operationCode = operationCode;
        this.operationName = operationName;
        this.callback = callback;
        this.cancelable = cancelable;
        this.startTime = startTime;
        this.timeoutMs = timeoutMs;
        this.totalAmount = totalAmount;
        this.isRetry = isRetry;
    }

    @Override
    public void run() {
        // Each round uses a fresh StatusPollCallback bound to this task, so its fields are read
        // back when the result arrives.
        this.owner.sendTestCommand_internal_data(true, this.operationCode, this.operationName, new StatusPollCallback(this));
    }
}
