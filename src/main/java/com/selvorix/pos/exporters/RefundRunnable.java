/*
 * Sends one refund to the payment gateway on a background thread and reports the outcome through
 * the exporter's main-thread callback helper. It reads amount, reference and callback from its
 * RefundCallback owner and requires a currency code. It then posts a JSON refund request and turns
 * the HTTP status and parsed body into either a PaymentResponse result or an error message.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.cExporterCOMERCIAITOS.PaymentResponse;
import com.selvorix.pos.exporters.cExporterCOMERCIAITOS.RefundRequest;
import com.selvorix.pos.exporters.comerciaComponents.cHttpPaymentRequest;
import com.selvorix.pos.exporters.comerciaComponents.cHttpPaymentResponse;
import com.google.gson.Gson;

import java.net.HttpURLConnection;

public class RefundRunnable implements Runnable {
    public final RefundCallback owner;

    public RefundRunnable(final RefundCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        double amount = owner.amount;
        // Without a currency code the refund is refused before any request is made, and OPERATION
        // is left unchanged.
        if (!pBasics.isNotNullAndEmpty(owner.exporter.GetCurrencyCode())) {
            final String currencyMissingStr = cCore.INSTANCE.getMasterLanguageString("PAYMENT_CURRENCY_NOT_DEFINED");
            owner.exporter.SendResponseCallback(owner.callback, true, -1, false, currencyMissingStr);
            return;
        }

        RefundRequest request = new RefundRequest();
        request.transactionId = owner.reference;
        request.amount = owner.amount;

        Gson gson = com.selvorix.pos.assist.GsonFactory.createPrettyGson();
        String req = gson.toJson(request, RefundRequest.class);
        String directionURL = "https://" + owner.exporter.getServerHost() + owner.exporter.getPortSuffix() + "/v1/transactions/refund";
        cHttpPaymentResponse httpResponse = new cHttpPaymentRequest().doRequest(directionURL, "POST", req);

        if (httpResponse.getCode() == HttpURLConnection.HTTP_OK) {
            final PaymentResponse response = gson.fromJson(httpResponse.getResponse(), PaymentResponse.class);
            // The code -1 is sent on every path, so callers read the outcome from withTicket and
            // from the response or message.
            if (response == null) owner.exporter.SendResponseCallback(owner.callback, true, -1, false, psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"));
            else owner.exporter.SendResponseCallback(owner.callback, true, -1, true, response);
        } else owner.exporter.SendResponseCallback(owner.callback, true, -1, false, "HTTP error: (" + httpResponse.getCode() + ") " + httpResponse.getResponse());

        owner.exporter.OPERATION = "VOID";
    }
}
