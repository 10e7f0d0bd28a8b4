/*
 * Receives a status result. On success it starts RebootRunnable on a new thread and passes the
 * data along so that runnable can reset the device. On failure it forwards the data unchanged to
 * the caller's callback with code -1.
 */
package com.selvorix.pos.exporters.edr;

public class RebootResultCallback implements cExporterEDRPAYCOMPLETE.ResponseCallback {

    final cExporterEDRPAYCOMPLETE exporter;
    final cExporterEDRPAYCOMPLETE.ResponseCallback callback;

    public RebootResultCallback(cExporterEDRPAYCOMPLETE exporter, cExporterEDRPAYCOMPLETE.ResponseCallback callback) {
        this.exporter = exporter;
        this.callback = callback;
    }

    @Override
    public void onResult(int errorCode, boolean success, Object data) {
        if (success) {
            new Thread(new RebootRunnable(this, data)).start();
        } else {
            exporter.SendResponseCallback(callback, true, -1, false, data);
        }
    }
}
