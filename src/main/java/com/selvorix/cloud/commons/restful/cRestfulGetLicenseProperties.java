/*
 * Reads the properties of one license from the license server with a GET request and passes the
 * decoded cLicenseProperties to the request callback. The constructor sets re-authentication
 * credentials from cCloudCommon, the "LPROPERTIES" login kind and a session token. It then sets
 * the endpoint, with the license after a slash as suffix. afterRun decodes the reply's "data"
 * object with Gson and reports Successful, or Error with null when there is no response or the
 * JSON is unreadable.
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

public class cRestfulGetLicenseProperties extends cRestfulBase {
    protected String mLicense="";

    public cRestfulGetLicenseProperties(String pLicense) {

        super();

        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";
        // The token is read here, once, while the object is built; this class does not read it
        // again.
        mTOKEN = getSessionToken();

        mRequestKind=RequestKind.GET;
        mSERVER= cCloudServices.getCloudLicenseServer();
        mSERVICE="/license/properties";
        mSUFFIX="/"+pLicense;

        mLicense=pLicense;

    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void afterRun(cHttpResponse pResponse) {

        if (pResponse!=null){
            try {
                if (pResponse.isValid()) {
                    cLicenseProperties properties;

                    JSONObject jsonObject = null;
                    JSONObject obj = new JSONObject(pResponse.getResponse());
                    jsonObject = obj.getJSONObject("data");


                    Gson gson;
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gson = gsonBuilder.create();

                    properties = gson.fromJson(jsonObject.toString(), cLicenseProperties.class);

                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,properties);
                }
                else generateErrorPassThrough(pResponse);
            }
            catch (JSONException ex){
                // The log line depends on the extended-log setting, but the Error callback below
                // is sent either way.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, ex.toString());
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        }
        else{
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }
}
