/*
 * Asks the setup server for one company's photo gallery with a GET request and passes the decoded
 * images to the request callback. The constructor sets the server, the "/photo/company" service
 * path and a suffix made from the company value. There is no body and no pre-run work. afterRun
 * reads the reply's "data" array and maps it to cCompanyGalleryImage[] with Gson. It reports
 * Successful with that array, or Error with null when the response is absent or its JSON cannot be
 * read.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cCompanyGalleryImage;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetGalleryForCompany extends cRestfulBase {
    protected String mCompany="";

    public cRestfulGetGalleryForCompany(String pCompany) {

        super();

        mRequestKind=RequestKind.GET;
        mSERVER= cCloudServices.getCloudSetupServer();
        mSERVICE="/photo/company";
        // The company is appended after a slash, so "17" gives "/17"; a null argument becomes
        // "/null" through string concatenation.
        mSUFFIX="/"+pCompany;

        mCompany=pCompany;

    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        // No parameter object is built for this GET request.
        return null;
    }

    @Override
    public void afterRun(cHttpResponse pResponse) {

        if (pResponse!=null){
            try {
                if (pResponse.isValid()) {
                    cCompanyGalleryImage[] images;

                    JSONArray jsonArray = null;
                    JSONObject obj = new JSONObject(pResponse.getResponse());
                    jsonArray = obj.getJSONArray("data");


                    Gson gson;
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gson = gsonBuilder.create();

                    images = gson.fromJson(jsonArray.toString(), cCompanyGalleryImage[].class);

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
