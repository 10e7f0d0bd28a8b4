/*
 * Turns the terminal's reply to a sale into a call on the caller's ResponseCallback through the
 * exporter's SendResponseCallback. A successful reply is parsed from JSON. If it holds a
 * SaleToPOIResponse it is passed on as a success; otherwise an error text is sent instead. A
 * failed operation forwards its raw result as the failure data.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.assist.GsonFactory;
import com.google.gson.Gson;

public class SaleResultCallback implements cExporterPaymentSkeleton.IExternalDeviceOperationResult {
    public final cExporterADYENNYC1.ResponseCallback callback;
    public final SaleRequestCallback requestCallback;

    public SaleResultCallback(final SaleRequestCallback requestCallback, final cExporterADYENNYC1.ResponseCallback callback) {
        this.requestCallback = requestCallback;
        this.callback = callback;
    }

    @Override
    public void result(boolean isSuccess, Object result) {
        if (isSuccess) {
            Gson gson = GsonFactory.createPrettyGson();
            cExporterADYENNYC1.PaymentResponse pResponse = gson.fromJson((String) result, cExporterADYENNYC1.PaymentResponse.class);
            if (pResponse != null && pResponse.SaleToPOIResponse != null) {
                requestCallback.outer.SendResponseCallback(callback, true, -1, true, pResponse);
            }
            else {
                String errorMessage = psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE");
                // When the reply holds an event notification with details, that text replaces the
                // default message after "message=" is removed and plus signs become spaces, so
                // "message=Card+declined" becomes "Card declined".
                if (pResponse != null && pResponse.SaleToPOIRequest != null && pResponse.SaleToPOIRequest.EventNotification != null && pResponse.SaleToPOIRequest.EventNotification.EventDetails != null)
                    errorMessage = pResponse.SaleToPOIRequest.EventNotification.EventDetails.replace("message=","").replace("+"," ");
                requestCallback.outer.SendResponseCallback(callback, true, -1,false, errorMessage);
            }
        }
        else {
            requestCallback.outer.SendResponseCallback(callback, true, -1,false, result);
        }
    }
}

;
