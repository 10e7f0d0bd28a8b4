/*
 * Fetches one employee record by id from the cloud setup server and delivers it as a cEmployee
 * through the request callback. The constructor builds the GET path and reads the session token,
 * and afterRun decodes the "data" object with Gson. A response that fails isValid goes to
 * generateErrorPassThrough. A null response or malformed JSON reports Error with a null result.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cEmployee;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetEmployee extends cRestfulBase {
    public String employeeId;

    public cRestfulGetEmployee(String employeeId) {
        this.mRequestKind = RequestKind.GET;
        this.employeeId = employeeId;

        // Read once at construction, so a later token change does not reach this request.
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // employeeId is appended without encoding; a null id produces the segment "null".
        this.mSERVICE = "/employee/" + this.employeeId;

        this.mReturnInMainThread = false;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse httpResponse) {
        if (httpResponse != null) {
            try {
                if (httpResponse.isValid()) {
                    JSONObject respJSON = new JSONObject(httpResponse.getResponse());

                    // A missing or null "data" still counts as success but yields a fresh default
                    // cEmployee, so callers cannot detect an absent employee by checking for null.
                    if (!respJSON.isNull("data")) {
                        // Throws JSONException if "data" is an array or a scalar, which leads to
                        // the Error callback below.
                        JSONObject dataJSON = respJSON.getJSONObject("data");

                        final GsonBuilder gsonBuilder = new GsonBuilder();
                        final Gson gson = gsonBuilder.create();
                        cEmployee result = gson.fromJson(dataJSON.toString(), cEmployee.class);

                        if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
                    } else {
                        if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cEmployee());
                    }
                } else {
                    this.generateErrorPassThrough(httpResponse);
                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG,e.toString());
                if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Error,  null);
            }
        } else {
            if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Error,  null);
        }
    }

    /**
     * This GET builds no body or parameters, so null is returned.
     */
    @Override
    public JSONObject setParams() {
        return null;
    }
}
