/*
 * Adapter that lets a ResponseCallback be passed where a result is expected. When onResult fires,
 * it hands the wrapped callback back to its exporter, together with the code, success flag and
 * data. Both references are fixed at construction.
 */
package com.selvorix.pos.exporters.edr;

public final class ResponseCallbackForwarder implements cExporterEDRVNE.ResponseCallback {
    public final cExporterEDRVNE exporter;
    public final cExporterEDRVNE.ResponseCallback callback;

    public ResponseCallbackForwarder(cExporterEDRVNE exporter, cExporterEDRVNE.ResponseCallback callback) {
        this.exporter = exporter;
        this.callback = callback;
    }

    @Override
    public final void onResult(int code, boolean success, Object data) {
        // Every call passes the literal true as the second argument, and the exporter decides how
        // the wrapped callback is invoked.
        this.exporter.SendResponseCallback(this.callback, true, code, success, data);
    }
}
