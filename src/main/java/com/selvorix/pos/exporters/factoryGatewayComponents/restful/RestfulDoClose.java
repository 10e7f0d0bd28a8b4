/*
 * Posts a request to the /pay/doclose service on the server from getCloudFactoryPAYServer,
 * identifying a terminal, a requester and a user, and reports the outcome through
 * mRequestCallback. All setup happens in the constructor, and setParams serializes the three
 * identifiers into the body. afterRun sorts the reply into one of three outcomes: success with a
 * DoCloseResponse, a 403 with an ErrorResponse, or a hand-off to generateErrorPassThrough.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.PayCommonVariables;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.DoCloseRequest;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.DoCloseResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.ErrorResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulDoClose extends cRestfulBase {

    /**
     * The body carries userId and no operation identifier; apiKey goes only into the Api-Key
     * header.
     */
    public String terminalId;
    public String requesterId;
    public String apiKey;
    public String userId;

    public RestfulDoClose(String terminalId,String requesterId,String apiKey,String userId) {
        super();

        this.CONNECT_TIMEOUT = 15000;
        // The read timeout is 2 * 60000 = 120000, against 15000 for connecting, so a slow reply is
        // waited on eight times longer than a slow connect.
        this.READ_TIMEOUT = 2 * 60000;

        this.terminalId = terminalId;
        this.requesterId = requesterId;
        this.apiKey = apiKey;
        this.userId = userId;

        mFULL_REAUTHENTICATE_USERNAME = PayCommonVariables.RESTFUL_USER;
        mFULL_REAUTHENTICATE_PASSWORD = PayCommonVariables.RESTFUL_PASSWORD;
        mLOGIN_KIND = "FACTORYPAY";
        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudFactoryPAYServer();
        mSERVICE = "/pay/doclose";
        mSUFFIX = "";
        mAdditionalHeaderParams = new HashMap<>();
        // The header map is filled only here, so assigning apiKey after construction does not
        // change the header that is sent.
        mAdditionalHeaderParams.put("Api-Key", this.apiKey);
    }

    @Override
    public void afterRun(cHttpResponse responseObj) {
        if (responseObj != null) {
            if (responseObj.isValid()) {
                try {
                    // Status is Successful only when the body parses and holds an object under
                    // "data". A response marked valid but with a missing or non-object "data"
                    // reports Error with null instead.
                    JSONObject jsonResponse = new JSONObject(responseObj.getResponse()).getJSONObject("data");

                    Gson gson = new GsonBuilder().create();

                    DoCloseResponse data = gson.fromJson(jsonResponse.toString(),DoCloseResponse.class);

                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this,RequestResultStatus.Successful, data);

                } catch (JSONException e) {
                    if (psCommon.INSTANCE.isExtendedLog())
                        Log.e(TAG, e.toString());
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
                }
            } else {
                // For a 403 the body's "data" is mapped to ErrorResponse, but the status stays
                // Error. When the body parses, the callback therefore receives Error together with
                // an ErrorResponse rather than null.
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
            // A null response also reports Error with null data, the same signal as an unparsable
            // body.
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        DoCloseRequest params = new DoCloseRequest();

        params.terminalId = this.terminalId;
        params.requesterId = this.requesterId;
        params.userId = this.userId;

        Gson gson = new GsonBuilder().create();
        String strRequest = gson.toJson(params, DoCloseRequest.class);

        try {
            // If reparsing the Gson output throws JSONException, setParams returns null instead of
            // a body.
            return new JSONObject(strRequest);
        } catch (JSONException e) {
            return null;
        }
    }
}
