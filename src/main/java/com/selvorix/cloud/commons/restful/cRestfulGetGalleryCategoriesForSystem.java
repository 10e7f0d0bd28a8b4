/*
 * Prepares a GET of /imageCategory on the system server and, on a valid reply, hands the callback
 * a cSystemGalleryCategory array mapped from the data array. Neither the constructor nor beforeRun
 * sets a token or credentials. A missing data member makes getJSONArray throw, which ends in an
 * Error with a null payload.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cSystemGalleryCategory;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the list of system gallery categories from the system server; success delivers a
 * cSystemGalleryCategory array.
 */
public class cRestfulGetGalleryCategoriesForSystem extends cRestfulBase {

    public cRestfulGetGalleryCategoriesForSystem() {

        super();

        mRequestKind=RequestKind.GET;
        mSERVER= cCloudServices.getCloudSystemServer();
        mSERVICE="/imageCategory";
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
                    cSystemGalleryCategory[] categories;

                    JSONArray jsonArray = null;
                    JSONObject obj = new JSONObject(pResponse.getResponse());
                    // getJSONArray throws JSONException when data is absent or not an array,
                    // unlike optJSONObject in the single-record requests.
                    jsonArray = obj.getJSONArray("data");


                    Gson gson;
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gson = gsonBuilder.create();

                    // An empty data array gives an empty categories array, not null.
                    categories = gson.fromJson(jsonArray.toString(), cSystemGalleryCategory[].class);

                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,categories);
                }
                else generateErrorPassThrough(pResponse);
            }
            catch (JSONException ex){
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, ex.toString());
                // Only JSONException is handled here; the callback gets Error with a null payload.
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        }
        else{
            // A missing response is Error with a null payload as well.
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }
}
