/*
 * Starts a refill on the payment bridge. It POSTs a JSON request of type 30 with the operator
 * name. A missing response, a non-200 status or a null parse is reported through a notifier posted
 * to the main looper. A reply with req_status 1 sends no result yet: it hands off to
 * RefillPollingStarter, which updates the fill dialog and later starts polling with this task's
 * callback.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.edr.vneComponents.cHttpPaymentRequest;
import com.selvorix.pos.exporters.edr.vneComponents.cHttpPaymentResponse;
import com.selvorix.pos.LanguageAppender;
import com.google.gson.Gson;

import java.net.HttpURLConnection;

public class StartRefillTask implements Runnable {
    public final cExporterEDRVNE exporter;
    public final cExporterEDRVNE.ResponseCallback callback;

    public StartRefillTask(cExporterEDRVNE exporter, cExporterEDRVNE.ResponseCallback callback) {
        this.exporter = exporter;
        this.callback = callback;
    }

    @Override
    public void run() {
        String bridgeUrl = cExporterEDRVNE.bridgeBaseUrl(this.exporter);
        cExporterEDRVNE.EdrVneStartRefillRequest request = new cExporterEDRVNE.EdrVneStartRefillRequest();
        request.tipo = 30;
        request.opName = this.exporter.getOpName();
        cHttpPaymentResponse response = new cHttpPaymentRequest().doRequest(bridgeUrl, "POST", new Gson().toJson(request));
        if (response == null || response.getCode() != HttpURLConnection.HTTP_OK) {
            new Handler(Looper.getMainLooper()).post(new RefillResponseNotifier(this, response));
            return;
        }
        // Gson returns null for an empty body, and that case goes to RefillErrorNotifier.
        cExporterEDRVNE.EdrVneStartRefillResponse parsed = new Gson().fromJson(response.getResponse(), cExporterEDRVNE.EdrVneStartRefillResponse.class);
        if (parsed == null) {
            new Handler(Looper.getMainLooper()).post(new RefillErrorNotifier(this));
        } else if (parsed.req_status == 1) {
            // The callback is not called here on acceptance. It stays with this task so the
            // polling runnable can pass it to sendRefillPolling.
            new Handler(Looper.getMainLooper()).post(new RefillPollingStarter(this));
        } else {
            StringBuilder builder = new StringBuilder();
            LanguageAppender.appendLocalized(cCore.INSTANCE, "VNE_ERROR", builder, "\n");
            // A rejected refill is reported with code -1, the localized VNE_ERROR text, a newline
            // and the NACK message. This is sent directly rather than posted.
            this.exporter.SendResponseCallback(this.callback, true, -1, false, builder.append(this.exporter.getNackMessage(parsed.mess)).toString());
        }
    }
}
