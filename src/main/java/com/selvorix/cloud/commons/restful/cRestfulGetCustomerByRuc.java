/*
 * Builds a GET request for one RUC, attaches the current session token when beforeRun is called,
 * and turns the reply into one callback. The RUC is put into the service path in the constructor,
 * so changing the public field later does not change the path. afterRun tells apart three
 * outcomes: no response, an invalid response handed to generateErrorPassThrough, and a valid body
 * whose optional data object is parsed with Gson.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cRucInformationResponse;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Looks a taxpayer up by its RUC on the fiscalization server; success delivers a cRucInformationResponse, or null
 * when the RUC was not found.
 */
public class cRestfulGetCustomerByRuc extends cRestfulBase {
    public String ruc;

    public cRestfulGetCustomerByRuc(String ruc) {
        super();

        this.mRequestKind=RequestKind.GET;
        this.ruc = ruc;

        this.mSERVER= cCloudServices.getCloudFiscalizationServer();
        // For ruc "20100070970" the service path becomes "/ruc/20100070970" on the fiscalization
        // server.
        this.mSERVICE="/ruc/"+this.ruc;
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void beforeRun() {
        // The token is read when beforeRun is called, not when the object is built.
        this.setTOKEN(cCloudCommon.getSessionToken());
    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response!=null) {
            try {
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }
                // optJSONObject gives null when data is absent or not an object, so a RUC that is
                // not found reaches the callback as Successful with a null item, not as Error.
                JSONObject data = new JSONObject(response.getResponse()).optJSONObject("data");
                cRucInformationResponse item = null;
                if (data != null) {
                    Gson gson = new GsonBuilder().create();
                    item = gson.fromJson(data.toString(), cRucInformationResponse.class);
                }
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,item);
            } catch (Exception ex) {
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(TAG, ex.toString());
                }
                // Any failure here, including a body that is not JSON, reports Error with the
                // exception itself as the payload.
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,ex);
            }
        } else {
            // With no response at all, the payload is a localized message string instead of an
            // exception.
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error, psCommon.INSTANCE.getMasterLanguageString("CLOUD_REQUEST_NULL_RESPONSE"));
        }
    }
}
