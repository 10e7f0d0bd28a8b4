/*
 * Sends a POST to /pay/dopair on the FactoryPAY server with a terminal id and requester id, and
 * hands the decoded reply to the inherited request callback. The constructor sets the endpoint,
 * timeouts, login kind, session token and Api-Key header on cRestfulBase. setParams builds the
 * JSON body from the two stored ids. afterRun turns a valid reply into a DoPairResponse, a 403
 * reply into an ErrorResponse, and anything else into an Error result or an inherited
 * pass-through.
 */
package com.selvorix.pos.exporters.factorypayComponents.restful;

import android.util.Log;

import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.exporters.factorypayComponents.PayCommonVariables;
import com.selvorix.pos.exporters.factorypayComponents.structs.DoPairRequest;
import com.selvorix.pos.exporters.factorypayComponents.structs.DoPairResponse;
import com.selvorix.pos.exporters.factorypayComponents.structs.ErrorResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulDoPair extends cRestfulBase {
    String requesterId;
    String terminalId;
    String apiKey;

    /**
     * Nothing is sent here; the ids are kept for setParams and the key goes into the header map.
     */
    public RestfulDoPair(String terminalId, String requesterId, String apiKey) {
        this.CONNECT_TIMEOUT=15000;
        // The read timeout is 120000 (2*60*1000), eight times the 15000 connect timeout.
        this.READ_TIMEOUT=2*60*1000;
        this.terminalId=terminalId;
        this.requesterId=requesterId;
        this.apiKey=apiKey;

        mFULL_REAUTHENTICATE_USERNAME = PayCommonVariables.RESTFUL_USER;
        mFULL_REAUTHENTICATE_PASSWORD = PayCommonVariables.RESTFUL_PASSWORD;
        mLOGIN_KIND = "FACTORYPAY";
        mTOKEN = this.getSessionToken();

        mRequestKind = RequestKind.POST;

        mSERVER= cCloudServices.getCloudFactoryPAYServer();
        mSERVICE="/pay/dopair";
        mSUFFIX = "";
        mAdditionalHeaderParams = new HashMap<>();
        // The API key is carried in an Api-Key request header rather than in the body.
        mAdditionalHeaderParams.put("Api-Key", this.apiKey);

    }

    @Override
    protected JSONObject setParams() {
        DoPairRequest request = new DoPairRequest();
        request.terminalId=terminalId;
        request.requesterId=requesterId;

        Gson gson = new GsonBuilder().create();
        // Gson omits null fields by default, so a null terminalId produces a body containing only
        // requesterId.
        String payload = gson.toJson(request, DoPairRequest.class);

        JSONObject oResponse = null;
        try {
            oResponse = new JSONObject(payload);
        } catch (JSONException e) {
            // A parse failure makes setParams return null rather than raise an exception.
            oResponse=null;
        }

        return oResponse;
    }


    @Override
    protected void afterRun(cHttpResponse httpResponse) {
        if (httpResponse != null) {
            try {
                if (httpResponse.isValid()) {
                    // The reply is expected to wrap its payload in a data object. A missing data
                    // key throws JSONException and is reported below as an Error with a null
                    // payload.
                    JSONObject jContainer = new JSONObject(httpResponse.getResponse()).getJSONObject("data");

                    Gson gson = new GsonBuilder().create();
                    DoPairResponse responseStruct = gson.fromJson(jContainer.toString(), DoPairResponse.class);

                    if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, responseStruct);

                } else if (httpResponse.getCode()==HttpURLConnection.HTTP_FORBIDDEN) {
                    // A 403 body is decoded from the same data wrapper, but into ErrorResponse,
                    // and it is delivered with the Error status.
                    JSONObject jContainer = new JSONObject(httpResponse.getResponse()).getJSONObject("data");

                    Gson gson = new GsonBuilder().create();
                    ErrorResponse responseStruct = gson.fromJson(jContainer.toString(), ErrorResponse.class);

                    if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error, responseStruct);

                } else {
                    // Statuses other than a valid reply or 403 are passed to the inherited handler
                    // as they are.
                    generateErrorPassThrough(httpResponse);
                }

            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            // With no response at all the callback still receives Error and null.
            if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    protected void beforeRun() { }

}
