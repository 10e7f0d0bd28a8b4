/*
 * Reads the license properties of one company from the license server's /property/company/license
 * service and converts the data object into a cLicenseProperties. The constructor does all the
 * setup: agnostic reauthentication credentials, the LPROPERTIES login kind, a token read at that
 * moment, and the endpoint. afterRun treats missing data as success with a null result, while
 * malformed JSON and a missing response become Error with a null payload.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cLicenseProperties;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the license properties of one company and hands them to the request callback as one
 * cLicenseProperties (null when the answer has no data).
 */
public class cRestfulGetCompanyLicenseProperties extends cRestfulBase {
    /**
     * A copy of the id. The request path already carries it through mSUFFIX.
     */
    protected String mCompanyId;

    /**
     * There is no explicit super() call, but Java still runs the base class's no-argument
     * constructor first, so the assignments below come after anything it sets.
     */
    public cRestfulGetCompanyLicenseProperties(String CompanyId){
        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();

        mLOGIN_KIND = "LPROPERTIES";
        // The token is taken once, here; the empty beforeRun does not renew it.
        mTOKEN = getSessionToken();

        mRequestKind = RequestKind.GET;
        mSERVER= cCloudServices.getCloudLicenseServer();
        mSERVICE = "/property/company/license";
        // An id of 5 gives the suffix /5, which follows /property/company/license.
        mSUFFIX = "/"+CompanyId;

        mCompanyId = CompanyId;
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response!=null) {
            try {
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                } else {
                    JSONObject jo = new JSONObject(response.getResponse());
                    cLicenseProperties props = null;
                    // optJSONObject returns null for missing or non-object data, so props stays
                    // null while the status is still Successful.
                    JSONObject data = jo.optJSONObject("data");
                    if (data != null) {
                        Gson gson = new GsonBuilder().create();
                        props = gson.fromJson(data.toString(), cLicenseProperties.class);
                    }
                    if (mRequestCallback!=null) {
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, props);
                    }
                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                // Only JSONException is caught here, as in the other fetches that parse a data
                // object.
                if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
    @Override
    public void beforeRun() {
    }
}
