/*
 * Wraps a result callback so each result is routed through the exporter's SendResponseCallback to
 * the wrapped callback, with true first and the received code, result flag and message passed on
 * unchanged.
 */
package com.selvorix.pos.exporters.edr;

public final class AutomatedResponseForwarder implements cExporterEDRAUTOMATED.ResponseCallback {
    public final cExporterEDRAUTOMATED exporter;
    public final cExporterEDRAUTOMATED.ResponseCallback callback;

    @Override
    public final void onResult(int code, boolean res, Object message) {
        this.exporter.SendResponseCallback(this.callback, true, code, res, message);
    }

    public AutomatedResponseForwarder(cExporterEDRAUTOMATED exporter, cExporterEDRAUTOMATED.ResponseCallback callback) {
        this.exporter = exporter;
        this.callback = callback;
    }
}
