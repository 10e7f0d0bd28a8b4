/*
 * Sends one POST to the /pay/doactivate service on the server from getCloudFactoryPAYServer and
 * turns the reply into a callback result. The constructor fixes the timeouts, the account
 * constants, the session token and an Api-Key header. setParams builds the JSON body from the
 * terminal, requester and operation identifiers. afterRun maps the reply: a response that reports
 * itself valid becomes a DoActivateResponse with Successful status, and a 403 becomes an
 * ErrorResponse with Error status. Every other failure goes to the base class's
 * generateErrorPassThrough.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.PayCommonVariables;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.DoActivateRequest;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.DoActivateResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.ErrorResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulDoActivate extends cRestfulBase {

    /**
     * These fields are public and mutable. setParams reads terminalId, requesterId and operationId
     * only when it builds the body, so later changes reach the request. apiKey, however, is copied
     * into the header map only in the constructor.
     */
    public String terminalId;
    public String requesterId;
    public String apiKey;
    public String operationId;

    public RestfulDoActivate(String terminalId,String requesterId,String apiKey,String operationId) {
        super();

        this.CONNECT_TIMEOUT = 15000;
        this.READ_TIMEOUT = 2 * 60000;

        this.terminalId = terminalId;
        this.requesterId = requesterId;
        this.apiKey = apiKey;
        this.operationId = operationId;

        mFULL_REAUTHENTICATE_USERNAME = PayCommonVariables.RESTFUL_USER;
        mFULL_REAUTHENTICATE_PASSWORD = PayCommonVariables.RESTFUL_PASSWORD;
        mLOGIN_KIND = "FACTORYPAY";
        // The token is read once, at construction, so this instance carries whatever session token
        // was current at that moment.
        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudFactoryPAYServer();
        mSERVICE = "/pay/doactivate";
        mSUFFIX = "";
        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("Api-Key", this.apiKey);
    }

    @Override
    public void afterRun(cHttpResponse responseObj) {

        if (responseObj != null) {
            if (responseObj.isValid()) {
                try {
                    // Only the object under "data" is mapped. getJSONObject throws JSONException
                    // when the body has no "data" member or that member is not an object, and the
                    // catch below then reports Error with null.
                    JSONObject jsonResponse = new JSONObject(responseObj.getResponse()).getJSONObject("data");

                    Gson gson = new GsonBuilder().create();

                    DoActivateResponse data = gson.fromJson(jsonResponse.toString(),DoActivateResponse.class);

                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this,RequestResultStatus.Successful, data);

                } catch (JSONException e) {
                    if (psCommon.INSTANCE.isExtendedLog())
                        Log.e(TAG, e.toString());
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
                }
            } else {
                // A 403 is the one failing status whose body is decoded. For example, a 403 whose
                // body has an object under "data" reaches the callback as Error with an
                // ErrorResponse, while a 403 with an empty body throws JSONException and arrives
                // as Error with null.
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
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }

    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        DoActivateRequest params = new DoActivateRequest();

        params.terminalId = this.terminalId;
        params.requesterId = this.requesterId;
        params.operationId = this.operationId;

        Gson gson = new GsonBuilder().create();
        String strRequest = gson.toJson(params, DoActivateRequest.class);

        try {
            // The Gson string is reparsed with org.json because setParams must return a
            // JSONObject; a JSONException here yields null instead of a body.
            return new JSONObject(strRequest);
        } catch (JSONException e) {
            return null;
        }
    }
}
