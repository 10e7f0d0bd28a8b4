/*
 * Fetches one classification for the configured terminal by id through a GET request and passes it
 * to the registered callback. The constructor fixes everything about the request: server, a path
 * from terminal and id, the apiKey header and the read timeout. There is no request body because
 * setParams returns null. afterRun decodes a valid JSON object response into a Classification and
 * reports Successful. A null response or a body that is not a JSON object gives Error, and an
 * invalid response goes to generateErrorPassThrough.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.structs.Classification;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetClassification extends cRestfulBase {

    public String terminal;
    public String classificationId;

    public RestfulServerGetClassification(String classificationId) {
        mRequestKind = RequestKind.GET;
        terminal = fpConfigData.getTerminal();
        this.classificationId = classificationId;
        this.mTOKEN = null;
        this.mSERVER = "http://"+ cCommon.URL;
        // With terminal T1 and classificationId 7 this gives /classifications/T1/7.
        this.mSERVICE = "/classifications/" + this.terminal+"/"+this.classificationId;
        this.mENCAPSULATE_DATA = false;
        this.mReturnInMainThread = false;

        this.mAdditionalHeaderParams = new HashMap<>();
        this.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);

        this.READ_TIMEOUT = 15000;
    }
    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void afterRun(cHttpResponse response) {
        try {
            // Without a callback, this result and every result below is discarded.
            if (response == null) {

                if (this.mRequestCallback != null)
                    this.mRequestCallback.onFinished(RestfulServerGetClassification.this, RequestResultStatus.Error, null);
                return;
            }

            if (!response.isValid()) {
                generateErrorPassThrough(response);
                return;
            }

            // A JSON array or plain text body throws JSONException here and ends in the Error
            // branch below.
            JSONObject obj = new JSONObject(response.getResponse());
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            Classification parsedObject = gson.fromJson(obj.toString(), Classification.class);
            if (this.mRequestCallback != null)
                this.mRequestCallback.onFinished(RestfulServerGetClassification.this, RequestResultStatus.Successful, parsedObject);

        } catch (JSONException e) {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG, e.toString());

            if (this.mRequestCallback != null)
                this.mRequestCallback.onFinished(RestfulServerGetClassification.this, RequestResultStatus.Error, null);

        }
    }
}
