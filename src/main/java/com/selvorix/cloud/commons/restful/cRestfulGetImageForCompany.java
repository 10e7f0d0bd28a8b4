/*
 * Fetches one company photo by id from the setup server with a GET request and reports it to the
 * request callback. The constructor places the id after "/photo" as the suffix, and no parameters
 * or pre-run steps are needed. afterRun expects the reply's "data" member to be a single object
 * and decodes it with Gson into one cCompanyGalleryImage. It reports Successful, or Error with
 * null when the response is missing or the JSON cannot be parsed.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cCompanyGalleryImage;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetImageForCompany extends cRestfulBase {

    protected String mId="";

    public cRestfulGetImageForCompany(String pId) {

        super();

        mRequestKind=RequestKind.GET;
        mSERVER= cCloudServices.getCloudSetupServer();
        mSERVICE="/photo";
        mSUFFIX="/"+pId;

        mId=pId;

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
                    cCompanyGalleryImage image;

                    JSONObject jsonObject = null;
                    JSONObject obj = new JSONObject(pResponse.getResponse());
                    // Unlike the gallery requests, "data" must be an object here. An array or a
                    // missing key throws JSONException and ends as Error.
                    jsonObject = obj.getJSONObject("data");


                    Gson gson;
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gson = gsonBuilder.create();

                    image = gson.fromJson(jsonObject.toString(), cCompanyGalleryImage.class);

                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,image);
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
