/*
 * Asks the system server for the images of one category with a GET request and passes them to the
 * request callback. The constructor sets the server, the "/image/category" service path and a
 * suffix made from the category, and nothing is sent as a body. afterRun takes the reply's "data"
 * array and turns it into cSystemGalleryImage[] with Gson. It reports Successful, or Error with
 * null when there is no response or the JSON is unreadable.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cSystemGalleryImage;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetGalleryForSystem extends cRestfulBase {
    protected String mCategory="";

    public cRestfulGetGalleryForSystem(String pCategory) {

        super();

        mRequestKind=RequestKind.GET;
        mSERVER= cCloudServices.getCloudSystemServer();
        mSERVICE="/image/category";
        mSUFFIX="/"+pCategory;

        mCategory=pCategory;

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
                    cSystemGalleryImage[] images;

                    JSONArray jsonArray = null;
                    JSONObject obj = new JSONObject(pResponse.getResponse());
                    // getJSONArray throws JSONException when "data" is missing or is not an array;
                    // the catch below then reports Error.
                    jsonArray = obj.getJSONArray("data");


                    Gson gson;
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gson = gsonBuilder.create();

                    // The array is written back to text because Gson reads JSON text. An empty
                    // "data" array yields an empty, non-null array.
                    images = gson.fromJson(jsonArray.toString(), cSystemGalleryImage[].class);

                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,images);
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
