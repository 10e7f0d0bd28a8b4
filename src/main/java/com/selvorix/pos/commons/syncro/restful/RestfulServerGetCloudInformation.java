/*
 * Requests the cloud data record through a GET to /getclouddata and hands the decoded CloudInfo to
 * the registered callback. Unlike the terminal-scoped requests, the path carries no terminal id
 * and mReturnInMainThread is set to true. The constructor sets the apiKey header and read timeout,
 * and setParams sends no body. afterRun reports Error on a null response or a non-object body. It
 * passes invalid responses to generateErrorPassThrough.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.structs.CloudInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetCloudInformation extends cRestfulBase {

    public RestfulServerGetCloudInformation() {
        mRequestKind = RequestKind.GET;
        this.mTOKEN = null;
        this.mSERVER = "http://"+ cCommon.URL;
        this.mSERVICE = "/getclouddata";
        this.mENCAPSULATE_DATA = false;
        this.mReturnInMainThread = true;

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
            // A null response is reported as Error with no payload, and nothing happens if no
            // callback is registered.
            if (response == null) {

                if (this.mRequestCallback != null)
                    this.mRequestCallback.onFinished(RestfulServerGetCloudInformation.this, RequestResultStatus.Error, null);
                return;
            }

            if (!response.isValid()) {
                generateErrorPassThrough(response);
                return;
            }

            // Only a JSON object body gets past this parse. Any other shape throws JSONException,
            // and the catch reports Error with a null payload.
            JSONObject obj = new JSONObject(response.getResponse());
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            CloudInfo parsedObject = gson.fromJson(obj.toString(), CloudInfo.class);
            if (this.mRequestCallback != null)
                this.mRequestCallback.onFinished(RestfulServerGetCloudInformation.this, RequestResultStatus.Successful, parsedObject);

        } catch (JSONException e) {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG, e.toString());

            if (this.mRequestCallback != null)
                this.mRequestCallback.onFinished(RestfulServerGetCloudInformation.this, RequestResultStatus.Error, null);

        }
    }
}
