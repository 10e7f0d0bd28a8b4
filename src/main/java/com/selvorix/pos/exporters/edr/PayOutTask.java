/*
 * Sends a pay-out request to the payment machine on a worker thread, using the login token. The
 * request is posted as JSON to the "v2/payOut" endpoint and carries the amount in cents and a
 * time-based concept. An HTTP 200 reply with code 100 starts completion polling on the main thread
 * after a one-second pause. Other codes in the reply are mapped to localized messages and reported
 * with code -2. A missing or non-200 reply is passed to OperationErrorReporter on the main thread.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.LanguageAppender;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.exporters.edr.automatedComponents.cHttpPaymentRequest;
import com.selvorix.pos.exporters.edr.automatedComponents.cHttpPaymentResponse;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.Date;

public class PayOutTask implements Runnable {
    public final PayOutAfterLogin parent;
    public final String token;

    public PayOutTask(PayOutAfterLogin parent, String token) {
        this.parent = parent;
        this.token = token;
    }

    /**
     * Passes a limit of 60000 and the start time to the exporter's wait loop;
     * OperationStatusCallback receives the final outcome and the callback to report it to.
     */
    private void waitForPaymentCompletion(double amount, String token, String sn, cExporterEDRAUTOMATED.ResponseCallback callback) {
        parent.exporter.waitForCommandComplete_internal(60000d, new Date(), false, amount, token, sn, false, new OperationStatusCallback(this, amount, callback));
    }

    @Override
    public void run() {
        String strResp;

        // The exporter's shared OPERATION_ID is set to the current epoch milliseconds and reused
        // as the request concept, so each pay-out gets a new identifier.
        parent.exporter.OPERATION_ID = String.valueOf(new Date().getTime());

        String url = cExporterEDRAUTOMATED.buildBaseUrl(parent.exporter) + "v2/payOut";
        cHttpPaymentRequest request = new cHttpPaymentRequest();

        cExporterEDRAUTOMATED.EdrAutomatedPayOutRequest edrAutomatedPayOutRequest = new cExporterEDRAUTOMATED.EdrAutomatedPayOutRequest();
        // The amount is sent as a whole number of cents with no decimal separator; for example
        // 12.5 becomes "1250".
        edrAutomatedPayOutRequest.amount = new DecimalFormat("0").format(parent.amount * 100.0);
        edrAutomatedPayOutRequest.concept = parent.exporter.OPERATION_ID;

        Gson g = new Gson();

        strResp = g.toJson(edrAutomatedPayOutRequest, cExporterEDRAUTOMATED.EdrAutomatedPayOutRequest.class);

        cHttpPaymentResponse resp = request.doRequest(url, "POST", strResp, token);

        // A null response, such as one from a failed connection, falls through to the else branch
        // together with every non-200 status.
        if (resp != null && resp.getCode() == HttpURLConnection.HTTP_OK) {
            cExporterEDRAUTOMATED.EdrAutomatedPayOutResponse payOutResponse = g.fromJson(resp.getResponse(), cExporterEDRAUTOMATED.EdrAutomatedPayOutResponse.class);
            // Gson yields null for an empty body, which is reported as a generic error.
            if (payOutResponse == null) {
                parent.exporter.SendResponseCallback(parent.callback, true, -2, false, cCore.INSTANCE.getMasterLanguageString("error_atcash_generic"));
                return;
            }

            String msgAgpa = "";

            switch (payOutResponse.code) {
                case 100: // En curso
                    // Code 100 means the payment is in progress, and data holds the identifier
                    // that is passed to the wait as sn.
                    String invoiceId = payOutResponse.data;

                    parent.exporter.logExtended("Voiding ... " + payOutResponse.data);
                    parent.exporter.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("EDR_ESPERANDO_COMPLETAR_PAGO"), cExporterPaymentSkeleton.StatusKind.Normal);
                    // The pause runs on the worker thread; an interruption is ignored, so polling
                    // still starts.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignore) {
                    }
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> this.waitForPaymentCompletion(this.parent.amount, this.token, invoiceId, parent.callback));
                    break;
                case 401:
                    msgAgpa = cCore.INSTANCE.getMasterLanguageString("error_atcash_unauthorized");
                    break;
                case 404:
                    msgAgpa = cCore.INSTANCE.getMasterLanguageString("error_atcash_not_found");
                    break;
                case 409:
                    msgAgpa = cCore.INSTANCE.getMasterLanguageString("error_atcash_machine_in_use");
                    break;
                case 500:
                    msgAgpa = cCore.INSTANCE.getMasterLanguageString("error_atcash_internal_error");
                    break;
                case 422:
                    msgAgpa = cCore.INSTANCE.getMasterLanguageString("error_atcash_error_payment");
                    break;
                case 423:
                    msgAgpa = cCore.INSTANCE.getMasterLanguageString("error_atcash_error_data");
                    break;
                // Unknown codes give the generic message, a space and the numeric code, for
                // example "<generic> 418".
                default:
                    StringBuilder builder = new StringBuilder();
                    LanguageAppender.appendLocalized(cCore.INSTANCE, "error_atcash_generic", builder, " ");
                    msgAgpa = builder.append(payOutResponse.code).toString();
                    break;
            }

            // Code 100 sends no callback here, because the result arrives later through the
            // polling callback.
            if (payOutResponse.code != 100) {
                parent.exporter.SendResponseCallback(parent.callback, true, -2, false, msgAgpa);
                return;
            }

        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new OperationErrorReporter(this, resp));
        }
    }

}
