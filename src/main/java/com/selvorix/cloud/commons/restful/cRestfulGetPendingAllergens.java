/*
 * Queries the system server's "/allergen/isUpdated" endpoint for a given date and reports the
 * decoded cPendingResult to the request callback. The constructor sets re-authentication
 * credentials from cCloudCommon, the "LPROPERTIES" login kind and a session token. It then sets
 * the GET endpoint, with the date as suffix. afterRun decodes the reply's "data" object with Gson
 * and reports Successful with it, or Error with null when the response is missing or its JSON
 * cannot be read.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cPendingResult;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetPendingAllergens extends cRestfulBase {
    protected String mDate="";

    public cRestfulGetPendingAllergens(String pDate) {

        super();

        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";
        mTOKEN = getSessionToken();

        mRequestKind=RequestKind.GET;
        mSERVER= cCloudServices.getCloudSystemServer();
        mSERVICE="/allergen/isUpdated";
        // The date text is used as given, after a slash; this class neither formats nor encodes
        // it.
        mSUFFIX="/"+pDate;

        mDate=pDate;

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
                    cPendingResult result;

                    JSONObject jsonObject = null;
                    JSONObject obj = new JSONObject(pResponse.getResponse());
                    jsonObject = obj.getJSONObject("data");


                    Gson gson;
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gson = gsonBuilder.create();

                    result = gson.fromJson(jsonObject.toString(), cPendingResult.class);

                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,result);
                }
                else generateErrorPassThrough(pResponse);
            }
            catch (JSONException ex){
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, ex.toString());
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        }
        else{
            // A missing response is reported the same way as a JSON failure: Error with a null
            // result.
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }


    }
}
