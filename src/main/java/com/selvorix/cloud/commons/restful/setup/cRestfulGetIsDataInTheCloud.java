/*
 * Asks the setup server with an authenticated GET whether main data exists in the cloud for a
 * company. The company id goes in the path, and no body is sent. afterRun reads the "data" object
 * from a valid response and converts it to cHasData with a default Gson. That object, or an empty
 * cHasData when "data" is absent, is passed to the callback as a Successful result.
 */
package com.selvorix.cloud.commons.restful.setup;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cHasData;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetIsDataInTheCloud extends cRestfulBase {

    public cRestfulGetIsDataInTheCloud(String pCompanyId) {
        mRequestKind=RequestKind.GET;
        this.companyId=pCompanyId;

        mTOKEN=getSessionToken();

        mSERVER = cCloudServices.getCloudSetupServer();
        // The path comes from the constructor argument. For "C1" it reads
        // "/sync/setup/hasMainValues/C1".
        mSERVICE = "/sync/setup/hasMainValues/"+pCompanyId;
        // This query sets the flag to true, whereas the maintenance and clear requests set it to
        // false.
        mReturnInMainThread=true;

    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse pResponse) {
        if (pResponse!=null) {
            try {
                if (!pResponse.isValid()) {
                    generateErrorPassThrough(pResponse);
                    return;
                } else {
                    // If "data" is missing or JSON null, the callback still gets Successful with a
                    // new, default cHasData, so a successful result is never null. If "data"
                    // exists but is not an object, getJSONObject throws JSONException and the
                    // result is Error.
                    JSONObject oResponse = new JSONObject(pResponse.getResponse());

                    if (oResponse.isNull("data")==false) {
                        JSONObject jHasData = oResponse.getJSONObject("data");
                        // A plain GsonBuilder is used here rather than GsonFactory, so only
                        // default Gson settings apply to the parsing.
                        Gson gson = new GsonBuilder().create();
                        cHasData theData =  gson.fromJson(jHasData.toString(),cHasData.class);
                        if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful, theData);
                    } else {
                        if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful, new cHasData());
                    }
                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog())  Log.e(TAG, e.toString());
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {

        return null;
    }

    public String companyId;

 }
