/*
 * Asks the payment bridge to open the door. It POSTs a JSON request of type 55 with the operator
 * name and wait_timeout 0. A missing response, a non-200 status or a null parse is reported
 * through a notifier posted to the main looper. The parsed req_status decides the result: 1 means
 * success, and anything else is a NACK.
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

public class OpenDoorTask implements Runnable {
    public final cExporterEDRVNE exporter;
    public final cExporterEDRVNE.ResponseCallback callback;

    public OpenDoorTask(cExporterEDRVNE exporter, cExporterEDRVNE.ResponseCallback callback) {
        this.exporter = exporter;
        this.callback = callback;
    }

    @Override
    public void run() {
        String bridgeUrl = cExporterEDRVNE.bridgeBaseUrl(this.exporter);
        cExporterEDRVNE.EdrVneOpenDoorRequest request = new cExporterEDRVNE.EdrVneOpenDoorRequest();
        request.tipo = 55;
        request.opName = this.exporter.getOpName();
        request.wait_timeout = 0;
        cHttpPaymentResponse response = new cHttpPaymentRequest().doRequest(bridgeUrl, "POST", new Gson().toJson(request));
        if (response == null || response.getCode() != HttpURLConnection.HTTP_OK) {
            new Handler(Looper.getMainLooper()).post(new OpenDoorResponseNotifier(this, response));
            return;
        }
        // Gson returns null for an empty body, which is the case sent to OpenDoorErrorNotifier.
        cExporterEDRVNE.EdrVneOpenDoorResponse parsed = new Gson().fromJson(response.getResponse(), cExporterEDRVNE.EdrVneOpenDoorResponse.class);
        if (parsed == null) {
            new Handler(Looper.getMainLooper()).post(new OpenDoorErrorNotifier(this));
        } else if (parsed.req_status == 1) {
            // Success is reported with code 0, result true and the localized door-opened text,
            // directly from the thread running run.
            this.exporter.SendResponseCallback(this.callback, true, 0, true, cCore.INSTANCE.getMasterLanguageString("VNE_DOOR_OPENED"));
        } else {
            // A rejected request is reported with code -1. The message is the localized VNE_ERROR
            // text, a newline, and the exporter's NACK message for parsed.mess.
            StringBuilder builder = new StringBuilder();
            LanguageAppender.appendLocalized(cCore.INSTANCE, "VNE_ERROR", builder, "\n");
            this.exporter.SendResponseCallback(this.callback, true, -1, false, builder.append(this.exporter.getNackMessage(parsed.mess)).toString());
        }
    }
}
