/*
 * Loads one system language by its code from the system server and reports the decoded cLanguage
 * to the request callback. Besides the GET endpoint, the constructor sets re-authentication
 * credentials from cCloudCommon, the "LPROPERTIES" login kind and a session token. The code is
 * placed inside the service path itself, and the suffix stays empty. afterRun decodes the reply's
 * "data" object with Gson and reports Successful with it, or Error with null on a missing response
 * or unreadable JSON.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cLanguage;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetLanguage extends cRestfulBase {
    public cRestfulGetLanguage(String languageCode) {

        super();

        // This assignment holds even though the field and its "" initializer are declared below.
        // Instance initializers run right after super() and before the rest of the constructor
        // body.
        this.languageCode=languageCode;

        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";
        // The token is read once, while the request object is built.
        mTOKEN = getSessionToken();

        mRequestKind=RequestKind.GET;
        mSERVER= cCloudServices.getCloudSystemServer();
        mSERVICE="/systemLanguage/code/"+this.languageCode;
        mSUFFIX="";
    }

    public String languageCode="";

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
                    cLanguage language;

                    JSONObject jsonObject = null;
                    JSONObject obj = new JSONObject(pResponse.getResponse());
                    jsonObject = obj.getJSONObject("data");


                    Gson gson;
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gson = gsonBuilder.create();

                    language = gson.fromJson(jsonObject.toString(), cLanguage.class);

                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,language);
                }
                else generateErrorPassThrough(pResponse);
            }
            catch (JSONException ex){
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, ex.toString());
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        }
        else{
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }
}
