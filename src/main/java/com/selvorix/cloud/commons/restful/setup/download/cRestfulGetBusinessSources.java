/*
 * Downloads the business sources the server lists under one company and delivers them to the
 * callback as a cBusinessSource array. The constructor prepares a GET on a company-scoped path
 * and, unlike the single-item request, also sets mNoDocumentsFriendly. afterRun expects data to be
 * a JSON array and converts it with a default Gson. A null or absent data field gives a
 * zero-length array with Successful status, so on success callers can iterate without a null
 * check.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cBusinessSource;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetBusinessSources extends cRestfulBase {

    public String companyId;


    public cRestfulGetBusinessSources(String companyId) {
        this.mRequestKind = RequestKind.GET;

        this.companyId = companyId;

        this.mTOKEN = getSessionToken();

        this.mSERVER = cCloudServices.getCloudSetupServer();

        // For companyId ABC the path is /businessSource/company/ABC; the id is concatenated
        // without encoding.
        this.mSERVICE = "/businessSource/company/" + this.companyId;

        this.mReturnInMainThread = false;

        mNoDocumentsFriendly = true;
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
                    // getJSONArray throws JSONException when data is an object or any other
                    // non-array value, which ends in the Error branch below.
                    JSONArray jitem = jmain.getJSONArray("data");

                    String auxItem = jitem.toString();
                    GsonBuilder builder;

                    builder = new GsonBuilder();
                    Gson gson = builder.create();
                    cBusinessSource[] res = gson.fromJson(auxItem, cBusinessSource[].class);

                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, res);
                } else {
                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cBusinessSource[0]);
                }

            } catch (JSONException jsEx) {
                if (psCommon.INSTANCE.isExtendedLog())
                    android.util.Log.e(TAG,jsEx.toString());

                // Error results carry null rather than an empty array, so callers must check the
                // status before reading the result.
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        // No parameters are built; the company id is carried only by the path.
        return null;
    }

}
