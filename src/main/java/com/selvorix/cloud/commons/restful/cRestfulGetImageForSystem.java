/*
 * Fetches one system image by id from the system server with a GET request and reports it to the
 * request callback. The constructor places the id after "/image" as the suffix, and there is no
 * body or pre-run step. afterRun decodes the reply's "data" object with Gson into one
 * cSystemGalleryImage. It reports Successful with it, or Error with null when the response is
 * missing or its JSON cannot be parsed.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cSystemGalleryImage;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetImageForSystem extends cRestfulBase {

    protected String mId="";

    public cRestfulGetImageForSystem(String pId) {

        super();

        mRequestKind=RequestKind.GET;
        mSERVER= cCloudServices.getCloudSystemServer();
        mSERVICE="/image";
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
                    cSystemGalleryImage image;

                    JSONObject jsonObject = null;
                    JSONObject obj = new JSONObject(pResponse.getResponse());
                    // If "data" is absent or is not an object, getJSONObject throws and the catch
                    // reports Error with a null payload.
                    jsonObject = obj.getJSONObject("data");


                    Gson gson;
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gson = gsonBuilder.create();

                    image = gson.fromJson(jsonObject.toString(), cSystemGalleryImage.class);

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
