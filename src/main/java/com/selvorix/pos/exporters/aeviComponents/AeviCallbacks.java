/*
 * Holds two static callback slots that relay SDK listener events to the rest of the app: one for
 * payment responses and one for other request responses. The listener services call the perform
 * methods. Each setter replaces the previous callback, so only one receiver per kind is active.
 * While a slot is null, its events are dropped without notice.
 */
package com.selvorix.pos.exporters.aeviComponents;

import com.telbelia.sdk.flow.model.Response;
import com.telbelia.sdk.pos.flow.model.PaymentResponse;

public class AeviCallbacks {

    public interface iAeviPaymentResponse {
        void notifyResponse(PaymentResponse response);
        void notifyError(String requestId, String error);
    }

    protected static iAeviPaymentResponse callbackPaymentResponse;
    /**
     * Passing null unregisters the callback, after which the payment perform methods do nothing.
     */
    public static void setCallbackPaymentResponse(iAeviPaymentResponse callback) {
        callbackPaymentResponse = callback;
    }
    public static void performPaymentResponseNotifyResponse(PaymentResponse response) {
        if (callbackPaymentResponse!=null) callbackPaymentResponse.notifyResponse(response);
    }
    public static void performPaymentResponseNotifyError(String requestId, String error) {
        if (callbackPaymentResponse!=null) callbackPaymentResponse.notifyError(requestId, error);
    }


    public interface iAeviRequestResponse {
        void notifyResponse(Response response);
        void notifyError(String requestId, String error);
    }

    protected static iAeviRequestResponse callbackRequestResponse;
    /**
     * Passing null unregisters the callback, after which the request perform methods do nothing.
     */
    public static void setCallbackRequestResponse(iAeviRequestResponse callback) {
        callbackRequestResponse = callback;
    }
    public static void performRequestResponseNotifyResponse(Response response) {
        if (callbackRequestResponse!=null) callbackRequestResponse.notifyResponse(response);
    }
    public static void performRequestResponseNotifyError(String requestId, String error) {
        if (callbackRequestResponse!=null) callbackRequestResponse.notifyError(requestId, error);
    }


}
