package com.selvorix.pos.exporters.factoryGatewayComponents.restful;

import android.util.Log;

import com.selvorix.base.common.pSecureVault;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.PayCommonVariables;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.ErrorResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.GetTerminalApiKeyRequest;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.GetTerminalApiKeyResponse;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulGetTerminalApiKey extends cRestfulBase {
    public String terminalId;
    public RestfulGetTerminalApiKey(String Terminal) {
        super();
        CONNECT_TIMEOUT = 15000;
        READ_TIMEOUT = 15000;
        terminalId = Terminal;

        mFULL_REAUTHENTICATE_USERNAME = PayCommonVariables.RESTFUL_USER;
        mFULL_REAUTHENTICATE_PASSWORD = PayCommonVariables.RESTFUL_PASSWORD;
        mLOGIN_KIND="FACTORYPAY";

        mTOKEN = getSessionToken();

        mRequestKind = cRestfulBase.RequestKind.POST;
        mSERVER = cCloudServices.getCloudFactoryPAYServer();
        mSERVICE = "/pay/getapikeyintegrator";
        mSUFFIX = "";
        mAdditionalHeaderParams =  new HashMap<String,String>();
        switch (psCommon.currentPragma.apiKind) {
            case dev:
                mAdditionalHeaderParams.put("Api-Key", pSecureVault.decrypt(""));
                break;
            case test:
                mAdditionalHeaderParams.put("Api-Key", pSecureVault.decrypt(""));
                break;
            case prod:
                mAdditionalHeaderParams.put("Api-Key", pSecureVault.decrypt(""));
                break;
        }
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
                    GetTerminalApiKeyResponse response = new GsonBuilder().create().fromJson(dataObject.toString(), GetTerminalApiKeyResponse.class);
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

        GetTerminalApiKeyRequest request = new GetTerminalApiKeyRequest();
        request.terminalId=terminalId;
        switch (psCommon.currentPragma.apiKind) {
            case dev:
                request.user = pSecureVault.decrypt("");
                request.password = pSecureVault.decrypt("");
                break;
            case test:
                request.user = pSecureVault.decrypt("");
                request.password = pSecureVault.decrypt("");
                break;
            case prod:
                request.user = pSecureVault.decrypt("");
                request.password = pSecureVault.decrypt("");
                break;
        }

        String jsonResult = new GsonBuilder().create().toJson(request,GetTerminalApiKeyRequest.class);
        try {
            return new JSONObject(jsonResult);
        } catch (JSONException e) {
            return null;
        }
    }
}
