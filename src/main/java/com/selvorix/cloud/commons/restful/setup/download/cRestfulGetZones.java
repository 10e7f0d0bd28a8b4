/*
 * Fetches one company's zones with a GET request and passes them to the registered callback as a
 * cZone array. The constructor fixes the request kind, the session token, the setup server and a
 * path that carries the company id. afterRun then maps the reply's "data" array onto cZone objects
 * with Gson. Outcomes reported directly here are either Successful with an array, possibly empty,
 * or Error with null. A reply that fails isValid goes to generateErrorPassThrough instead.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cZone;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetZones extends cRestfulBase {

    public String companyId;

    public cRestfulGetZones(String companyId) {
        this.mRequestKind = RequestKind.GET;
        this.companyId = companyId;
        // The token is read once, at construction, so an instance built before the session token
        // changes still sends the old value.
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();

        // The path is fixed here from companyId, so reassigning the public field afterwards does
        // not change the request; an id of "C1" gives "/zone/company/C1".
        this.mSERVICE = "/zone/company/" + this.companyId;
        this.mReturnInMainThread = false;
    }

    @Override
    public void afterRun(cHttpResponse response) {
        try {
            if((response != null)) {
                if(response.isValid()) {

                    JSONObject jsonObReception = new JSONObject(response.getResponse());

                    // isNull is true both when "data" is absent and when it is JSON null, and both
                    // cases are reported as success with a zero-length array, so callers can loop
                    // over the result without a null check.
                    if (!jsonObReception.isNull("data")) {
                        // If "data" holds an object or a scalar instead of an array, getJSONArray
                        // throws JSONException, which the catch below reports as Error.
                        JSONArray jArray = jsonObReception.getJSONArray("data");
                        Gson gson = new GsonBuilder().create();
                        cZone[] zoneArray = gson.fromJson(jArray.toString(),cZone[].class);

                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, zoneArray);
                        }
                    } else {
                        // No hay datos
                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cZone[0]);
                        }
                    }
                } else {
                    generateErrorPassThrough(response);
                }

            } else {
                // A missing response is reported as Error, and if no callback is registered the
                // outcome is dropped silently.
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }
        } catch (JSONException e) {
            // This catches a body that is not valid JSON as well as a mistyped "data". Logging
            // depends on the extended-log setting, but the callback is notified either way.
            if(psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG,e.toString());
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        }
    }
    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        // No JSON parameters are supplied because the company id already travels in the path.
        return null;
    }


}
