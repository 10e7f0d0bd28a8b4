/*
 * Sends the cancel request on the worker thread that CancelLoginCallback starts after a successful
 * login. It issues a GET with the access token to the exporter's base URL plus v2/operationCancel.
 * An HTTP 200 updates the dialog status and answers the callback with code 0 and the message
 * passed in at login. Any other outcome is handed to CancelErrorReporter on the main thread.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.exporters.edr.automatedComponents.cHttpPaymentRequest;
import com.selvorix.pos.exporters.edr.automatedComponents.cHttpPaymentResponse;
import com.google.gson.Gson;

import java.net.HttpURLConnection;

public class CancelRequestTask implements Runnable {
    public final CancelLoginCallback cancelLoginCallback;
    public final String accessToken;
    /**
     * Holds the workingSession value that CancelLoginCallback received at login, returned
     * unchanged as the result on success.
     */
    public final String resultMessage;

    public CancelRequestTask(final CancelLoginCallback cancelLoginCallback, final String accessToken, final String resultMessage) {
        this.cancelLoginCallback = cancelLoginCallback;
        this.accessToken = accessToken;
        this.resultMessage = resultMessage;
    }

    @Override
    public void run() {
        String lsUrl = cExporterEDRAUTOMATED.buildBaseUrl(cancelLoginCallback.exporter) + "v2/operationCancel";
        final cHttpPaymentRequest conectCashRequest = new cHttpPaymentRequest();
        final cHttpPaymentResponse response = conectCashRequest.doRequest(lsUrl, "GET", null, accessToken);

        // A null response and any non-200 status both take the error branch.
        if ((response != null) && (response.getCode()==HttpURLConnection.HTTP_OK)) {
            final Gson gson = new Gson();
            // The body is parsed only for logging, so a null parse still counts as a sent cancel
            // and is answered with code 0.
            cExporterEDRAUTOMATED.EdrAutomatedCancelPaymentResponse cancelResponse = gson.fromJson(response.getResponse(), cExporterEDRAUTOMATED.EdrAutomatedCancelPaymentResponse.class);
            if (cancelResponse != null)
                cancelLoginCallback.exporter.logExtended( "Cancelling ... " + cancelResponse.data);
            cancelLoginCallback.exporter.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("EDR_PAYMENT_CANCELLING"), cExporterPaymentSkeleton.StatusKind.Normal);
            cancelLoginCallback.exporter.SendResponseCallback(cancelLoginCallback.callback,true, 0,true,resultMessage);
        } else {
            // The error report is posted to the main looper instead of running here on the worker
            // thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new CancelErrorReporter(this,response));
        }
    }
}
