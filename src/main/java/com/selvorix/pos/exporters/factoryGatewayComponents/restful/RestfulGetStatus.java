package com.selvorix.pos.exporters.factoryGatewayComponents.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.PayCommonVariables;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.ErrorResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.GetStatusRequest;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.GetStatusResponse;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulGetStatus extends cRestfulBase {
    public String terminalId;
    public String requesterId;
    public String apiKey;
    public RestfulGetStatus(String Terminal,String Requester,String Key) {
        super();
        CONNECT_TIMEOUT = 15000;
        READ_TIMEOUT = 120000;
        terminalId = Terminal;
        requesterId = Requester;
        apiKey = Key;

        mFULL_REAUTHENTICATE_USERNAME = PayCommonVariables.RESTFUL_USER;
        mFULL_REAUTHENTICATE_PASSWORD = PayCommonVariables.RESTFUL_PASSWORD;
        mLOGIN_KIND="FACTORYPAY";

        mTOKEN = getSessionToken();

        mRequestKind = cRestfulBase.RequestKind.POST;
        mSERVER = cCloudServices.getCloudFactoryPAYServer();
        mSERVICE = "/pay/getstatus";
        mSUFFIX = "";
        mAdditionalHeaderParams =  new HashMap<String,String>();
        mAdditionalHeaderParams.put("Api-Key",apiKey);
    }

    @Override
    public void beforeRun() {


    }

    @Override
    public void afterRun(cHttpResponse httpResponse){
        if (httpResponse!=null) {
            if (!httpResponse.isValid()) {
                if (httpResponse.getCode()==HttpURLConnection.HTTP_FORBIDDEN) {
                    try {
                        JSONObject responseObject = new JSONObject(httpResponse.getResponse());
                        JSONObject dataObject = responseObject.getJSONObject("data");
                        ErrorResponse response = new GsonBuilder().create().fromJson(dataObject.toString(), ErrorResponse.class);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Error, response);
                    } catch (JSONException e) {
                        if (psCommon.INSTANCE.isExtendedLog())
                            Log.e(TAG, e.toString());
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                    }
                } else
                    generateErrorPassThrough(httpResponse);
            } else {
                try {
                    JSONObject responseObject = new JSONObject(httpResponse.getResponse());
                    JSONObject dataObject = responseObject.getJSONObject("data");
                    GetStatusResponse response = new GsonBuilder().create().fromJson(dataObject.toString(), GetStatusResponse.class);
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, response);
                } catch (JSONException e) {
                    if (psCommon.INSTANCE.isExtendedLog())
                        Log.e(TAG, e.toString());
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }
        } else
        if (mRequestCallback != null)
            mRequestCallback.onFinished(this, RequestResultStatus.Error, null);

    }

    @Override
    public JSONObject setParams() {

        GetStatusRequest request = new GetStatusRequest();
        request.terminalId=terminalId;
        request.requesterId=requesterId;
        String jsonResult = new GsonBuilder().create().toJson(request,GetStatusRequest.class);
        try {
            return new JSONObject(jsonResult);
        } catch (JSONException e) {
            return null;
        }
    }
}
