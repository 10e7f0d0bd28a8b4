/*
 * Lists every tax of one company from the cloud setup server and passes them as a cTax array to
 * the request callback. The constructor sets up a GET on "/tax/company/" plus the company key,
 * with the session token read at construction. afterRun hands invalid responses to
 * generateErrorPassThrough. A parsed body gives Successful with the mapped array, or a zero-length
 * array when "data" is missing or null. A parse failure or a null response gives Error with null.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cTax;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetTaxes extends cRestfulBase {
    public String companyKey;

    public cRestfulGetTaxes(String companyKey) {
        this.mRequestKind = RequestKind.GET;
        this.companyKey=companyKey;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        this.mSERVICE = "/tax/company/"+this.companyKey;
        this.mReturnInMainThread = false;
    }

    @Override
    public void beforeRun() {
    }

    @Override
    public void afterRun(cHttpResponse result) {
        if (result != null) {
            try {
                if (!result.isValid()) {
                    generateErrorPassThrough(result);
                    return;
                }
                JSONObject jResponse = new JSONObject(result.getResponse());
                // Both a missing "data" key and a JSON null lead to the empty-array branch.
                if (!jResponse.isNull("data")) {
                    JSONArray jData = jResponse.getJSONArray("data");
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    // One cTax per element of the JSON array; an empty array yields a zero-length
                    // result.
                    cTax[] aTaxes = gson.fromJson(jData.toString(),cTax[].class);
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,aTaxes);
                } else {
                    // Success always carries a non-null array, so only Error callbacks deliver
                    // null.
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,new cTax[0]);
                }
            } catch (JSONException ee) {
                // Also reached when "data" is an object, since getJSONArray then throws.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, ee.toString());
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }

    @Override
    public JSONObject setParams() {
        return null;
    }
}
