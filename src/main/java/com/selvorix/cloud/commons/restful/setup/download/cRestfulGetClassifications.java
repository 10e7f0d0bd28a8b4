/*
 * Downloads the classifications listed under one company and delivers them to the callback as a
 * cClassification array. The constructor prepares a GET on the company-scoped group path; unlike
 * the business-source list, it leaves mNoDocumentsFriendly untouched. afterRun requires data to be
 * a JSON array and converts it with a default Gson. An absent or null data field produces a
 * zero-length array marked Successful, while a null response or bad JSON produces Error with null.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cClassification;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetClassifications extends cRestfulBase {

    public String companyId;


    public cRestfulGetClassifications(String companyId) {
        this.mRequestKind = RequestKind.GET;

        this.companyId = companyId;

        this.mTOKEN = getSessionToken();

        this.mSERVER = cCloudServices.getCloudSetupServer();

        // For companyId ABC the request goes to /group/company/ABC, with the id appended
        // unencoded.
        this.mSERVICE = "/group/company/" + this.companyId;

        this.mReturnInMainThread = false;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response != null) {
            try {
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }

                JSONObject jmain = new JSONObject(response.getResponse());

                if (!jmain.isNull("data")) {
                    // A data value that is an object rather than an array makes getJSONArray
                    // throw, which leads to the Error callback below.
                    JSONArray jitem = jmain.getJSONArray("data");

                    String auxItem = jitem.toString();
                    GsonBuilder builder;

                    builder = new GsonBuilder();
                    Gson gson = builder.create();
                    cClassification[] res = gson.fromJson(auxItem, cClassification[].class);

                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, res);
                } else {
                    // A zero-length array, not null, marks a successful reply with no data, so
                    // success can always be iterated.
                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cClassification[0]);
                }

            } catch (JSONException jsEx) {
                if (psCommon.INSTANCE.isExtendedLog())
                    android.util.Log.e(TAG,jsEx.toString());

                // Error passes null rather than an empty array, so the status must be checked
                // before the result is used.
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

}
