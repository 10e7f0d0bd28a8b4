/*
 * Queries the system server's "/keyValue/isUpdated" endpoint for a given date and reports the
 * decoded cPendingResult to the request callback. The constructor sets re-authentication
 * credentials from cCloudCommon, the "LPROPERTIES" login kind and a session token. It then sets
 * the GET endpoint, with the date after a slash as suffix. afterRun decodes the reply's "data"
 * object with Gson and reports Successful with it, or Error with null when the response is missing
 * or its JSON cannot be read.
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

public class cRestfulGetPendingRegionsProperties extends cRestfulBase {
    protected String mDate="";

    public cRestfulGetPendingRegionsProperties(String pDate) {

        super();

        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";
        mTOKEN = getSessionToken();

        mRequestKind=RequestKind.GET;
        mSERVER= cCloudServices.getCloudSystemServer();
        mSERVICE="/keyValue/isUpdated";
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

                    // Gson maps the object's members onto cPendingResult fields. With default
                    // settings, members that have no matching field are ignored.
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
            // Reported only when a callback is set; with no callback the outcome is dropped.
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }


    }
}
