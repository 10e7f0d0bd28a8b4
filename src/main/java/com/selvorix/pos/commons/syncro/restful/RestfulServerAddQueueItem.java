/*
 * Posts one queue element to the server's /queue/additem endpoint, sending the apiKey header and
 * no token. The constructor fixes the request settings. setParams turns the element held in the
 * public queueElement field into the JSON body. afterRun parses the reply into a SimpleResult and
 * passes it to mRequestCallback with a Successful status, or reports Error with a null result.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.cloud.commons.sync.cQueueManager;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerAddQueueItem extends cRestfulBase {
    public cQueueManager.cQueueElement queueElement;

    public RestfulServerAddQueueItem(cQueueManager.cQueueElement queueElement) {
        this.mRequestKind = RequestKind.POST;
        this.queueElement=queueElement;
        this.mTOKEN = null;
        // The address is built from cCommon.URL once, at construction, so a later change to that
        // value does not affect an already created request.
        this.mSERVER = "http://" + cCommon.URL;
        this.mSERVICE = "/queue/additem";
        this.mENCAPSULATE_DATA = false;
        // Unlike the customer request, this one sets mReturnInMainThread to true.
        this.mReturnInMainThread=true;
        this.mAdditionalHeaderParams=new HashMap();
        mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);
    }


    @Override
    public void beforeRun() {}

    @Override
    public JSONObject setParams()  {
        // The shared GsonFactory serializes the element, and the string is parsed again to give
        // the JSONObject the override must return; a JSONException yields a null body instead of
        // propagating.
        String params= GsonFactory.createGson().toJson(queueElement, cQueueManager.cQueueElement.class);
        try {
            return new JSONObject(params);
        } catch (JSONException e)  {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void afterRun(cHttpResponse httpResponse) {
        String data;
        if (httpResponse!=null) {
            try {
                if (httpResponse.isValid()) {
                    data = httpResponse.getResponse();
                    // Parsing through JSONObject first makes a reply that is not a JSON object
                    // throw, so it ends in the catch below as an Error callback.
                    JSONObject jsonObject = new JSONObject(data);
                    GsonBuilder builder = new GsonBuilder();
                    Gson gsonRest = builder.create();
                    SimpleResult result = gsonRest.fromJson(jsonObject.toString(), SimpleResult.class);
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
                    }
                } else {
                    // An invalid response goes to generateErrorPassThrough, and this branch itself
                    // never calls mRequestCallback.
                    generateErrorPassThrough(httpResponse);
                }
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            // A missing response is reported the same way as a parsing failure: Error status with
            // a null result.
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
}
