/*
 * Requests the system language list from the system server with a GET request and reports it to
 * the request callback as cLanguage[]. The constructor supplies the same re-authentication user,
 * password and "LPROPERTIES" login kind as the single-language request. It also stores a session
 * token read at construction. afterRun takes the reply's "data" array and decodes it with Gson. It
 * reports Successful, or Error with null when the response is absent or its JSON fails to parse.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetLanguages extends cRestfulBase {
    public cRestfulGetLanguages() {

        super();

        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";
        mTOKEN = getSessionToken();

        mRequestKind=RequestKind.GET;
        mSERVER= cCloudServices.getCloudSystemServer();
        mSERVICE="/systemLanguage";
        // There is no suffix, so the request targets the service path alone.
        mSUFFIX="";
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
                    cLanguage[] languages;

                    JSONArray jsonArray = null;
                    JSONObject obj = new JSONObject(pResponse.getResponse());
                    // A missing or non-array "data" member throws JSONException and is reported as
                    // Error.
                    jsonArray = obj.getJSONArray("data");


                    Gson gson;
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gson = gsonBuilder.create();

                    languages = gson.fromJson(jsonArray.toString(), cLanguage[].class);

                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,languages);
                }
                else generateErrorPassThrough(pResponse);
            }
            catch (JSONException ex){
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, ex.toString());
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        }
        else{
            // A null response is reported as Error only when a callback is set; otherwise it is
            // dropped without any log.
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }
}
