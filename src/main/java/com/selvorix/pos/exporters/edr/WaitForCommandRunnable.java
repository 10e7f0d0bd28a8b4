/*
 * Holds the parameters for one polling round of waiting for a device command to finish. Running it
 * asks the exporter for the current status data, and WaitStatusCallback handles the reply. That
 * callback reads these fields to decide on timeout, progress display and the next round.
 */
package com.selvorix.pos.exporters.edr;

import java.util.Date;

public class WaitForCommandRunnable implements Runnable {

    final cExporterEDRPAYCOMPLETE exporter;
    final cExporterEDRPAYCOMPLETE.ResponseCallback callback;
    final Date startTime;
    final double timeoutMillis;
    final double amount;
    final String refId;
    final boolean checkOnly;

    public WaitForCommandRunnable(cExporterEDRPAYCOMPLETE exporter, cExporterEDRPAYCOMPLETE.ResponseCallback callback, Date startTime, double timeoutMillis, double amount, String refId, boolean checkOnly) {
        this.exporter = exporter;
        this.callback = callback;
        this.startTime = startTime;
        this.timeoutMillis = timeoutMillis;
        this.amount = amount;
        this.refId = refId;
        this.checkOnly = checkOnly;
    }

    @Override
    public void run() {
        exporter.sendTestCommand_internal_data(true, new WaitStatusCallback(this));
    }
}
