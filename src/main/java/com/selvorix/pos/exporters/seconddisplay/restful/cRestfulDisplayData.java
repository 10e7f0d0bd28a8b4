/*
 * Sends four text lines to the second display as a POST to "/display". SetParams Base64-encodes
 * each line of the cDisplayRequest, serializes it with the shared Gson factory and returns it as a
 * JSONObject body. AfterRun reports Succesful only when the status is a success and the JSON Code
 * is 200, and Error otherwise.
 */
package com.selvorix.pos.exporters.seconddisplay.restful;

import android.util.Log;

import com.selvorix.base.base64.Base64;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.exporters.seconddisplay.structs.cDisplayRequest;
import com.selvorix.pos.exporters.seconddisplay.structs.cResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulDisplayData extends cRestfulBase {

    /**
     * Shared with the caller and changed in place by SetParams.
     */
    public cDisplayRequest request;
    public cRestfulDisplayData(String server, cDisplayRequest request){
        mRequestKind = RequestKind.POST;
        mSERVER = server;
        mSERVICE = "/display";
        mSUFIX = "";
        this.request = request;
    }
    @Override
    public JSONObject SetParams() {

        Gson gson = GsonFactory.createGson();
        // Each line is overwritten with its encoding, so every line must be non-null and the same
        // instance should be run only once. A second SetParams would turn "A" into "QQ==" and then
        // into "UVE9PQ==". A null line throws, and doInBackground then reports the exception as
        // Error.
        request.line1 = Base64.encode(request.line1.getBytes());
        request.line2 = Base64.encode(request.line2.getBytes());
        request.line3 = Base64.encode(request.line3.getBytes());
        request.line4 = Base64.encode(request.line4.getBytes());
        String json = gson.toJson(this.request,cDisplayRequest.class);

        try {
            // Returns null only if the Gson output fails to parse, and the base class then sends
            // an empty body.
            return new JSONObject(json);
        } catch (JSONException e) {
            if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
        }
        return null;
    }

    @Override
    public void BeforeRun() {
        setTOKEN(null);
    }

    @Override
    public void AfterRun(cHttpResponse response) {
        cResponse responseObject = null;

        if (response!=null){
            try {
                if (response.isValid()){
                    JSONObject rootResponse = new JSONObject(response.getResponse());
                    Gson gson = new GsonBuilder().create();
                    responseObject = gson.fromJson(rootResponse.toString(), cResponse.class);

                    if (responseObject.Code == 200){
                        if (mRequestCallback!=null){
                            mRequestCallback.onFinished(RequestResultStatus.Succesful, responseObject);
                        }
                    }else{
                        if (mRequestCallback!=null){
                            mRequestCallback.onFinished(RequestResultStatus.Error, null);
                        }
                    }
                }else{
                    generateErrorPassThrough(response);
                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback!=null){
                    mRequestCallback.onFinished(RequestResultStatus.Error, null);
                }
            }
        }else{
            if (mRequestCallback!=null){
                mRequestCallback.onFinished(RequestResultStatus.Error, null);
            }
        }
    }
}
