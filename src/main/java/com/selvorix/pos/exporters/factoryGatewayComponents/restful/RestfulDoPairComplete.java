/*
 * Posts the terminal, requester, operation identifier and PIN code to the /pay/dopaircomplete
 * service on the server from getCloudFactoryPAYServer. The constructor stores these values and
 * fixes the endpoint, timeouts, session token and Api-Key header. setParams turns the stored
 * values into the JSON body. afterRun reports the reply through mRequestCallback: a
 * DoPairCompleteResponse on success, an ErrorResponse on a 403, null on a null or unparsable
 * reply, and generateErrorPassThrough for other failing codes.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.PayCommonVariables;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.DoPairCompleteRequest;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.DoPairCompleteResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.ErrorResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulDoPairComplete extends cRestfulBase {

    public String terminalId;
    public String requesterId;
    public String apiKey;
    /**
     * operationId and pinCode are the two values this request adds to the body beyond terminalId
     * and requesterId.
     */
    public String operationId;
    public String pinCode;

    public RestfulDoPairComplete(String terminalId,String requesterId,String apiKey,String operationId,String pinCode) {
        super();

        this.CONNECT_TIMEOUT = 15000;
        this.READ_TIMEOUT = 2 * 60000;

        this.terminalId = terminalId;
        this.requesterId = requesterId;
        this.apiKey = apiKey;
        this.operationId = operationId;
        this.pinCode = pinCode;

        mFULL_REAUTHENTICATE_USERNAME = PayCommonVariables.RESTFUL_USER;
        mFULL_REAUTHENTICATE_PASSWORD = PayCommonVariables.RESTFUL_PASSWORD;
        mLOGIN_KIND = "FACTORYPAY";
        // The session token is read only once, here, so a token obtained after construction is not
        // picked up by this instance.
        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudFactoryPAYServer();
        mSERVICE = "/pay/dopaircomplete";
        mSUFFIX = "";
        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("Api-Key", this.apiKey);
    }

    @Override
    public void afterRun(cHttpResponse responseObj) {
        if (responseObj != null) {
            if (responseObj.isValid()) {
                try {
                    // The steps run in order: the whole body is parsed, "data" is extracted, and
                    // it is turned back into a string so Gson can map it to
                    // DoPairCompleteResponse. A failure in either org.json step ends in the catch.
                    JSONObject jsonResponse = new JSONObject(responseObj.getResponse()).getJSONObject("data");

                    Gson gson = new GsonBuilder().create();

                    DoPairCompleteResponse data = gson.fromJson(jsonResponse.toString(),DoPairCompleteResponse.class);

                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this,RequestResultStatus.Successful, data);

                } catch (JSONException e) {
                    // Logging depends on the extended-log flag of psCommon, but the Error callback
                    // fires whether or not anything is logged.
                    if (psCommon.INSTANCE.isExtendedLog())
                        Log.e(TAG, e.toString());
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
                }
            } else {
                // Example: an invalid response with code 403 and a parsable "data" object gives
                // Error plus an ErrorResponse. An invalid response with code 500 skips this block
                // and goes to generateErrorPassThrough.
                if (responseObj.getCode() == HttpURLConnection.HTTP_FORBIDDEN ) {
                    try {
                        JSONObject jsonResponse = new JSONObject(responseObj.getResponse()).getJSONObject("data");

                        Gson gson = new GsonBuilder().create();

                        ErrorResponse data = gson.fromJson(jsonResponse.toString(),ErrorResponse.class);

                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this,RequestResultStatus.Error,data);
                    } catch (JSONException e) {
                        if (psCommon.INSTANCE.isExtendedLog())
                            Log.e(TAG, e.toString());
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
                    }
                } else {
                    generateErrorPassThrough(responseObj);
                }
            }
        } else {
            // When responseObj is null the callback gets Error and null. Every branch checks
            // mRequestCallback first, so without a registered callback the outcome is dropped.
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }

    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        DoPairCompleteRequest params = new DoPairCompleteRequest();

        params.terminalId = this.terminalId;
        params.requesterId = this.requesterId;
        params.operationId = this.operationId;
        // pinCode is serialized exactly as given, and Gson leaves it out of the body when it is
        // null.
        params.pinCode = this.pinCode;

        Gson gson = new GsonBuilder().create();
        String strRequest = gson.toJson(params, DoPairCompleteRequest.class);

        try {
            // A JSONException here makes the request body null.
            return new JSONObject(strRequest);
        } catch (JSONException e) {
            return null;
        }
    }
}
