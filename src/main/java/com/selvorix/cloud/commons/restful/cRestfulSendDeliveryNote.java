/*
 * Sends a delivery note, supplied as JSON text, to the receipt server and returns the server's
 * answer as a cTicketResponse. setParams parses the text into the request body. afterRun maps the
 * reply's "data" object with Gson and passes it to the callback. Invalid replies go to
 * generateErrorPassThrough, and exceptions or a missing response become Error results.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cTicketResponse;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulSendDeliveryNote extends cRestfulBase {

    public String companyId;
    public String deliveryNoteJson;

    public cRestfulSendDeliveryNote(String companyId, String jsonString) {
        this.companyId = companyId;
        this.deliveryNoteJson = jsonString;
        // This is the only request in this group that uses the receipt server.
        mSERVER = cCloudServices.getCloudReceiptServer();
        mSERVICE = "/deliveryNote";
        this.setReturnInMainThread(false);
        CONNECT_TIMEOUT = 30000;
        READ_TIMEOUT = 30000;
    }

    @Override
    public JSONObject setParams() {
        try {
            // Text that is not a valid JSON object makes the body null without raising an error.
            return new JSONObject(deliveryNoteJson);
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
                    JSONObject responseJSON = new JSONObject(mResponse.getResponse());
                    // A reply without a "data" object throws JSONException, which the catch
                    // reports as an Error.
                    JSONObject obj = responseJSON.getJSONObject("data");
                    Gson gson = new GsonBuilder()
                            .create();
                    // The outer cTicketResponse is used here, while the signed-XML lookup maps
                    // onto the nested cTicketResponseFiscal.
                    cTicketResponse cResponse = gson.fromJson(obj.toString(), cTicketResponse.class);
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, cResponse);
                } else {
                    // An invalid reply goes to generateErrorPassThrough instead of a direct
                    // callback.
                    generateErrorPassThrough(mResponse);
                }
            } catch (Exception e) {
                // The Error callback carries the exception itself.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, e);
            }
        } else {
            // With no response at all, the payload is a localized text instead of an exception.
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, psCommon.INSTANCE.getMasterLanguageString("CLOUD_REQUEST_NULL_RESPONSE") );
        }
    }
}
