/*
 * Posts a pairing request to the /pay/dopair service on the server from getCloudFactoryPAYServer,
 * with the terminal and requester identifiers in the body and the API key as a header. The
 * constructor sets every request setting, and setParams builds the body. afterRun turns the reply
 * into a callback with one of these results: a DoPairResponse with Successful; an ErrorResponse
 * with Error on a 403; null with Error for a null or unparsable reply; or generateErrorPassThrough
 * for any other failure.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.PayCommonVariables;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.DoPairRequest;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.DoPairResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.ErrorResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulDoPair extends cRestfulBase {

    /**
     * Only terminalId and requesterId reach the body; apiKey is used only for the header.
     */
    public String terminalId;
    public String requesterId;
    public String apiKey;

    public RestfulDoPair(String terminalId,String requesterId,String apiKey) {
        super();

        this.CONNECT_TIMEOUT = 15000;
        this.READ_TIMEOUT = 2 * 60000;

        this.terminalId = terminalId;
        this.requesterId = requesterId;
        this.apiKey = apiKey;

        // Re-authentication uses the shared constants from PayCommonVariables rather than any
        // value passed to this constructor.
        mFULL_REAUTHENTICATE_USERNAME = PayCommonVariables.RESTFUL_USER;
        mFULL_REAUTHENTICATE_PASSWORD = PayCommonVariables.RESTFUL_PASSWORD;
        mLOGIN_KIND = "FACTORYPAY";
        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudFactoryPAYServer();
        mSERVICE = "/pay/dopair";
        mSUFFIX = "";
        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("Api-Key", this.apiKey);
    }

    @Override
    public void afterRun(cHttpResponse responseObj) {
        if (responseObj != null) {
            if (responseObj.isValid()) {
                try {
                    // The reply is expected as an envelope whose "data" member holds the
                    // DoPairResponse fields; other top-level members are ignored.
                    JSONObject jsonResponse = new JSONObject(responseObj.getResponse()).getJSONObject("data");

                    Gson gson = new GsonBuilder().create();

                    DoPairResponse data = gson.fromJson(jsonResponse.toString(),DoPairResponse.class);

                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this,RequestResultStatus.Successful, data);

                } catch (JSONException e) {
                    if (psCommon.INSTANCE.isExtendedLog())
                        Log.e(TAG, e.toString());
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
                }
            } else {
                // A 403 body must also contain a "data" object; otherwise the catch reports Error
                // with null.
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
                    // An invalid response with any status other than 403 is delegated to the base
                    // class, and this method does not call the callback for it.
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
        // With Gson's default settings, a null terminalId or requesterId is omitted from the JSON
        // rather than written as null.
        DoPairRequest params = new DoPairRequest();

        params.terminalId = this.terminalId;
        params.requesterId = this.requesterId;

        Gson gson = new GsonBuilder().create();
        String strRequest = gson.toJson(params, DoPairRequest.class);

        try {
            return new JSONObject(strRequest);
        } catch (JSONException e) {
            // Returns null when the Gson string cannot be reparsed as a JSONObject.
            return null;
        }
    }
}
