/*
 * Receives payment results and payment errors from the SDK's listener base service. It forwards
 * each one, unchanged, to the static AeviCallbacks relay, which hands it to whichever payment
 * callback is registered at that moment.
 */
package com.selvorix.pos.aevi;

import com.telbelia.sdk.pos.flow.model.PaymentResponse;
import com.telbelia.sdk.pos.flow.service.BasePaymentResponseListenerService;
import com.selvorix.pos.exporters.aeviComponents.AeviCallbacks;

public class PaymentResponseListenerService extends BasePaymentResponseListenerService {

    @Override
    protected void notifyResponse(PaymentResponse response) {
        AeviCallbacks.performPaymentResponseNotifyResponse(response);
    }

    @Override
    protected void notifyError(String requestId, String error) {
        AeviCallbacks.performPaymentResponseNotifyError(requestId, error);
    }
}
