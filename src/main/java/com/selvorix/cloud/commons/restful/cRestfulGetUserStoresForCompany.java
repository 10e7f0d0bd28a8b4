/*
 * Lists the stores of one company with a GET to the enrollment server and reports them as a cStore
 * array through the request callback. beforeRun loads the current session token so the request
 * carries the token in use when it runs. afterRun sends invalid responses to the base class. It
 * reports Successful with the parsed array, or with an empty array when "data" is absent or null.
 * It reports Error when the response is null or its JSON cannot be read.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cRestUser;
import com.selvorix.cloud.commons.structs.cStore;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetUserStoresForCompany extends cRestfulBase {

    protected String mCompanyId;
    protected cRestUser mUser;


    public cRestfulGetUserStoresForCompany(String companyId){
        mRequestKind = RequestKind.GET;
        mSERVER= cCloudServices.getCloudEnrollmentServer();
        mSERVICE = "/store/company";
        // With companyId "c7" the request path becomes /store/company/c7; a null id becomes the
        // text "null".
        mSUFFIX = "/" + companyId;

        mCompanyId = companyId;
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void afterRun(cHttpResponse response) {
        JSONObject jo;

        if (response!=null) {
            try {
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                } else {
                    jo = new JSONObject(response.getResponse());
                    // Both an absent key and a JSON null count as no stores, giving a zero-length
                    // array so success never carries null data.
                    if (!jo.isNull("data")) {
                        JSONArray data = jo.getJSONArray("data");
                        Gson gson = new GsonBuilder().create();
                        // Each array element becomes one cStore, in server order; a "data" value
                        // that is not an array throws earlier and is reported as Error.
                        cStore stores[] = gson.fromJson(data.toString(), cStore[].class);
                        if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, stores);
                    } else {
                        if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cStore[0]);
                    }
                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
    @Override
    public void beforeRun() {
        // Reading the token here, not in the constructor, keeps the request in step with the
        // session at run time.
        setTOKEN(cCloudCommon.getSessionToken());
    }


}
