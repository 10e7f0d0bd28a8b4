/*
 * Asks the payment bridge to cancel a stacker for one peripheral. It POSTs a JSON request of type
 * 52 with the operator name and a numeric peripheral code. A missing response, a non-200 status or
 * a null parse is reported through a notifier posted to the main looper. A req_status of 1 is
 * reported as success with code 0; any other status is reported with the localized VNE error and
 * the NACK message.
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

public class StackerCancelTask implements Runnable {
    public final cExporterEDRVNE exporter;
    public final cExporterEDRSkeleton.EdrPeripheral peripheral;
    public final cExporterEDRVNE.ResponseCallback callback;

    public StackerCancelTask(cExporterEDRVNE exporter, cExporterEDRSkeleton.EdrPeripheral peripheral, cExporterEDRVNE.ResponseCallback callback) {
        this.exporter = exporter;
        this.peripheral = peripheral;
        this.callback = callback;
    }

    @Override
    public void run() {
        String bridgeUrl = cExporterEDRVNE.bridgeBaseUrl(this.exporter);
        cExporterEDRVNE.EdrVneStackerCancellationRequest request = new cExporterEDRVNE.EdrVneStackerCancellationRequest();
        request.tipo = 52;
        request.opName = this.exporter.getOpName();
        // Maps the peripheral to its wire value: Coins gives 0, Banknotes gives 1, and every other
        // constant gives 2. A null peripheral makes this switch throw NullPointerException before
        // any request is sent.
        switch (this.peripheral) {
            case Coins:
                request.peripheral = 0;
                break;
            case Banknotes:
                request.peripheral = 1;
                break;
            default:
                request.peripheral = 2;
                break;
        }
        cHttpPaymentResponse response = new cHttpPaymentRequest().doRequest(bridgeUrl, "POST", new Gson().toJson(request));
        if (response == null || response.getCode() != HttpURLConnection.HTTP_OK) {
            new Handler(Looper.getMainLooper()).post(new StackerCancelResponseNotifier(this, response));
            return;
        }
        // Gson returns null for an empty body, which sends the flow to StackerCancelErrorNotifier.
        cExporterEDRVNE.EdrVneStackerCancellationResponse parsed = new Gson().fromJson(response.getResponse(), cExporterEDRVNE.EdrVneStackerCancellationResponse.class);
        if (parsed == null) {
            new Handler(Looper.getMainLooper()).post(new StackerCancelErrorNotifier(this));
        } else if (parsed.req_status == 1) {
            // Success is reported with code 0 and the localized stacker-cancelled text, directly
            // from the thread running run.
            this.exporter.SendResponseCallback(this.callback, true, 0, true, cCore.INSTANCE.getMasterLanguageString("VNE_STACKER_CANCELLED"));
        } else {
            StringBuilder builder = new StringBuilder();
            LanguageAppender.appendLocalized(cCore.INSTANCE, "VNE_ERROR", builder, "\n");
            this.exporter.SendResponseCallback(this.callback, true, -1, false, builder.append(this.exporter.getNackMessage(parsed.mess)).toString());
        }
    }
}
