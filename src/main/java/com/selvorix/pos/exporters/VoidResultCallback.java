/*
 * Turns the terminal's reply to a reversal into a call on the caller's ResponseCallback through
 * SendResponseCallback, with code -1 in every branch. A JSON reply holding a SaleToPOIResponse is
 * passed on as a success, and any other reply yields an error text. A failed operation forwards
 * its raw result as the failure data.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.assist.GsonFactory;
import com.google.gson.Gson;

public class VoidResultCallback implements cExporterPaymentSkeleton.IExternalDeviceOperationResult {
    public final cExporterADYENNYC1.ResponseCallback callback;
    public final VoidRequestCallback requestCallback;

    public VoidResultCallback(final VoidRequestCallback requestCallback, final cExporterADYENNYC1.ResponseCallback callback) {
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
                // Event details, if present, replace the localized default after "message=" is
                // removed and plus signs become spaces; for example "message=Void+failed" gives
                // "Void failed".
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
