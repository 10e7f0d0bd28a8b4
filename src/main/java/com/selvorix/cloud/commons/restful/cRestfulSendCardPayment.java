/*
 * Sends one card payment record to the payment server. setParams serializes the CardPaymentData
 * with the shared GsonFactory settings and converts the result into a JSONObject body. afterRun
 * reports success with no payload, passes invalid replies to generateErrorPassThrough, and reports
 * exceptions or a missing response as Error.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.structs.payments.CardPaymentData;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulSendCardPayment extends cRestfulBase {
    public CardPaymentData cardPaymentData;
    public cRestfulSendCardPayment(CardPaymentData cardPaymentData) {
        this.cardPaymentData=cardPaymentData;
        // No request kind is set, so the method comes from the cRestfulBase default, and the
        // callback is not asked for on the main thread.
        mSERVER = cCloudServices.getCloudFactoryPAYServer();
        mSERVICE = "/payment";
        this.setReturnInMainThread(false);
        CONNECT_TIMEOUT = 30000;
        READ_TIMEOUT = 30000;
    }

    @Override
    public JSONObject setParams() {
        Gson gson = GsonFactory.createGson();
        try {
            // If the serialized payment is not a JSON object, JSONException makes the body null.
            return new JSONObject(gson.toJson(cardPaymentData));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void beforeRun() {
        this.setTOKEN(cCloudCommon.getSessionToken());
    }

    @Override
    public void afterRun(cHttpResponse mResponse) {
        if (mResponse != null) {
            try {
                if (mResponse.isValid()) {

                    // Success carries no payload; the reply body is not parsed.
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, null);
                } else {
                    // An invalid reply goes to generateErrorPassThrough instead of a direct
                    // callback from this method.
                    generateErrorPassThrough(mResponse);
                }
            } catch (Exception e) {
                // The Error payload is the exception itself, while a missing response gives a
                // localized message.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, e);
            }
        } else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, psCommon.INSTANCE.getMasterLanguageString("CLOUD_REQUEST_NULL_RESPONSE") );
        }
    }
}
