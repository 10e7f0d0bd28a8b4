/*
 * Sends one sale to the payment gateway on a background thread and reports the result back through
 * the exporter's main-thread callback helper. Amount, gratuity, reference and caller callback come
 * from the SalePaymentCallback owner. A missing currency code stops it before any request.
 * Otherwise it posts a JSON payment request and turns an HTTP 200 reply into a PaymentResponse, or
 * any other status into an error message.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.cExporterCOMERCIAITOS.PaymentRequest;
import com.selvorix.pos.exporters.cExporterCOMERCIAITOS.PaymentResponse;
import com.selvorix.pos.exporters.comerciaComponents.cHttpPaymentRequest;
import com.selvorix.pos.exporters.comerciaComponents.cHttpPaymentResponse;
import com.google.gson.Gson;

import java.net.HttpURLConnection;

public class SalePaymentRunnable implements Runnable {
    public final SalePaymentCallback owner;

    public SalePaymentRunnable(final SalePaymentCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        double amount = owner.amount;
        double tip = (owner.gratuity != null) ? owner.gratuity : 0d;
        // The currency check runs before any request, so a missing code fails fast with a
        // localized message and leaves OPERATION unchanged.
        if (!pBasics.isNotNullAndEmpty(owner.exporter.GetCurrencyCode())) {
            final String currencyMissingStr = cCore.INSTANCE.getMasterLanguageString("PAYMENT_CURRENCY_NOT_DEFINED");
            owner.exporter.SendResponseCallback(owner.callback, true, -1, false, currencyMissingStr);
            return;
        }

        PaymentRequest request = new PaymentRequest();
        request.orderId = owner.reference;
        request.amount = owner.amount;
        // The gratuity is folded into the single amount sent: 20.0 with a gratuity of 2.5 posts
        // 22.5, while a null or zero gratuity leaves the amount as is.
        if ((owner.gratuity != null) && (owner.gratuity != 0)) request.amount += owner.gratuity;

        Gson gson = com.selvorix.pos.assist.GsonFactory.createPrettyGson();
        String req = gson.toJson(request, PaymentRequest.class);
        psCommon.INSTANCE.isExtendedLog();
        String directionURL = "https://" + owner.exporter.getServerHost() + owner.exporter.getPortSuffix() + "/v1/transactions/payment";
        psCommon.INSTANCE.isExtendedLog();
        cHttpPaymentResponse httpResponse = new cHttpPaymentRequest().doRequest(directionURL, "POST", req);

        if (httpResponse.getCode() == HttpURLConnection.HTTP_OK) {
            final PaymentResponse response = gson.fromJson(httpResponse.getResponse(), PaymentResponse.class);
            // A 200 reply whose body deserializes to null is reported as a failure with a
            // localized message. On both paths the code is -1, and success is signalled by
            // withTicket being true.
            if (response == null) owner.exporter.SendResponseCallback(owner.callback, true, -1, false, psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"));
            else owner.exporter.SendResponseCallback(owner.callback, true, -1, true, response);
        } else owner.exporter.SendResponseCallback(owner.callback, true, -1, false, "HTTP error: (" + httpResponse.getCode() + ") " + httpResponse.getResponse());

        // ProcessResponse copies this value into infoExtra, and with "SALE" it leaves onlyAuth
        // false.
        owner.exporter.OPERATION = "SALE";
    }
}
