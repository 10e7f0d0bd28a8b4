/*
 * Posts to the /pay/doreprint service on the server from getCloudFactoryPAYServer, sending the
 * terminal, requester, user, operation and two reference values, with the API key in an Api-Key
 * header. Configuration happens in the constructor. setParams copies the six body values into a
 * DoReprintRequest and converts it through Gson and org.json. afterRun decodes the "data" member
 * of the reply into a DoReprintResponse on success or an ErrorResponse on a 403, and passes other
 * failing codes to generateErrorPassThrough.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.PayCommonVariables;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.DoReprintRequest;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.DoReprintResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.ErrorResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulDoReprint extends cRestfulBase {

    public String terminalId;
    public String requesterId;
    public String apiKey;
    public String userId;
    public String operationId;
    public String reference;
    public String extraReference;

    /**
     * The argument order differs from the field order: operationId comes fourth and userId fifth.
     * Swapping them at a call site sends each value under the other's key.
     */
    public RestfulDoReprint(String terminalId,String requesterId,String apiKey,String operationId,String userId,String reference,String extraReference) {
        super();

        this.CONNECT_TIMEOUT = 15000;
        this.READ_TIMEOUT = 2 * 60000;

        this.terminalId = terminalId;
        this.requesterId = requesterId;
        this.apiKey = apiKey;
        this.userId = userId;
        this.operationId = operationId;
        this.reference = reference;
        this.extraReference = extraReference;

        mFULL_REAUTHENTICATE_USERNAME = PayCommonVariables.RESTFUL_USER;
        mFULL_REAUTHENTICATE_PASSWORD = PayCommonVariables.RESTFUL_PASSWORD;
        mLOGIN_KIND = "FACTORYPAY";
        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudFactoryPAYServer();
        mSERVICE = "/pay/doreprint";
        mSUFFIX = "";
        mAdditionalHeaderParams = new HashMap<>();
        // The Api-Key header is filled only here, and apiKey never appears in the body.
        mAdditionalHeaderParams.put("Api-Key", this.apiKey);
    }

    @Override
    public void afterRun(cHttpResponse responseObj) {
        if (responseObj != null) {
            if (responseObj.isValid()) {
                try {
                    // A response marked valid but without a "data" object throws JSONException and
                    // is reported as Error with null.
                    JSONObject jsonResponse = new JSONObject(responseObj.getResponse()).getJSONObject("data");

                    Gson gson = new GsonBuilder().create();
                    DoReprintResponse data = gson.fromJson(jsonResponse.toString(),DoReprintResponse.class);

                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this,RequestResultStatus.Successful, data);

                } catch (JSONException e) {
                    if (psCommon.INSTANCE.isExtendedLog())
                        Log.e(TAG, e.toString());
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
                }
            } else {
                // Only a 403 has its body decoded. For example, a 403 with an object under "data"
                // yields Error and an ErrorResponse, while a 403 with an empty or non-JSON body
                // yields Error and null.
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
                    // Other invalid responses are left to generateErrorPassThrough, and this
                    // method sends no callback for them.
                    generateErrorPassThrough(responseObj);
                }
            }
        } else {
            // A null response is reported as Error with null data, but only when a callback is
            // registered.
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }

    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        DoReprintRequest params = new DoReprintRequest();

        params.terminalId = this.terminalId;
        params.requesterId = this.requesterId;
        params.userId = this.userId;
        params.operationId = this.operationId;
        params.reference = this.reference;
        // reference and extraReference are copied as given; under Gson's default settings, null
        // values are left out of the JSON.
        params.extraReference = this.extraReference;

        Gson gson = new GsonBuilder().create();
        String strRequest = gson.toJson(params, DoReprintRequest.class);

        try {
            return new JSONObject(strRequest);
        } catch (JSONException e) {
            // Returns null when the Gson output cannot be reparsed as a JSONObject.
            return null;
        }
    }
}
