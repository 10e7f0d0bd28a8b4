/*
 * Runs the daily close against the payment bridge. It POSTs a JSON request of type 60 with the
 * operator name, then acts on the HTTP status and the parsed reply. A missing response, a non-200
 * status or a null parse is reported by a notifier runnable posted to the main looper. A reply
 * with req_status 1 is turned into a close report and printed on the main thread. Any other status
 * is reported with the localized VNE error and the exporter's NACK message.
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
import java.util.Date;

public class DailyCloseTask implements Runnable {
    public final cExporterEDRVNE exporter;
    public final cExporterEDRVNE.ResponseCallback callback;

    public DailyCloseTask(cExporterEDRVNE exporter, cExporterEDRVNE.ResponseCallback callback) {
        this.exporter = exporter;
        this.callback = callback;
    }

    /**
     * Converts a successful close reply into DailyCloseData. For example, total_in 12345 becomes
     * 123.45. The report is printed, and then success is reported with code -1, result true and an
     * empty message.
     */
    public final void handleCloseResponse(cExporterEDRVNE.EdrVneCloseResponse response, cExporterEDRVNE.ResponseCallback callback) {
        com.selvorix.pos.exporters.edr.cExporterEDRSkeleton.DailyCloseData closeData = new com.selvorix.pos.exporters.edr.cExporterEDRSkeleton.DailyCloseData();
        // Device timestamps are in seconds; amounts are in cents
        closeData.fromDate = new Date(response.start_date * 1000L);
        closeData.toDate = new Date(response.date * 1000L);
        closeData.totalContent = response.total_content / 100.0;
        closeData.totalIn = response.total_in / 100.0;
        closeData.totalOut = response.total_out / 100.0;
        closeData.totalOpIn = response.total_operator_in / 100.0;
        closeData.totalOpOut = response.total_operator_out / 100.0;
        closeData.totalPayments = response.total_payments / 100.0;
        this.exporter.printDailyClose(closeData);
        this.exporter.SendResponseCallback(callback, true, -1, true, "");
    }

    @Override
    public void run() {
        String bridgeUrl = cExporterEDRVNE.bridgeBaseUrl(this.exporter);
        cExporterEDRVNE.EdrVneCloseRequest request = new cExporterEDRVNE.EdrVneCloseRequest();
        request.tipo = 60;
        request.opName = this.exporter.getOpName();
        cHttpPaymentResponse response = new cHttpPaymentRequest().doRequest(bridgeUrl, "POST", new Gson().toJson(request));
        if (response == null || response.getCode() != HttpURLConnection.HTTP_OK) {
            new Handler(Looper.getMainLooper()).post(new DailyCloseResponseNotifier(this, response));
            return;
        }
        // Gson returns null for an empty body, and that case goes to DailyCloseErrorNotifier
        // rather than the status checks.
        cExporterEDRVNE.EdrVneCloseResponse parsed = new Gson().fromJson(response.getResponse(), cExporterEDRVNE.EdrVneCloseResponse.class);
        if (parsed == null) {
            new Handler(Looper.getMainLooper()).post(new DailyCloseErrorNotifier(this));
        } else if (parsed.req_status == 1) {
            // The lambda captures the parsed reply and the callback, so building and printing the
            // report both happen on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> handleCloseResponse(parsed, callback));
        } else {
            StringBuilder builder = new StringBuilder();
            LanguageAppender.appendLocalized(cCore.INSTANCE, "VNE_ERROR", builder, "\n");
            // The NACK text follows the localized VNE_ERROR prefix and its newline separator. This
            // branch calls SendResponseCallback directly on the thread running run, without
            // posting.
            this.exporter.SendResponseCallback(this.callback, true, -1, false, builder.append(this.exporter.getNackMessage(parsed.mess)).toString());
        }
    }
}
