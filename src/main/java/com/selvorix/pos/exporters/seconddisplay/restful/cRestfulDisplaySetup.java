/*
 * Writes the display setup with a POST to "/setup", the counterpart of the GET in
 * cRestfulDisplayGetSetup. SetParams Base64-encodes textMain and serializes the cDisplaySetup into
 * a JSONObject body. AfterRun reports Succesful only for a success status with JSON Code 200,
 * passes a failing status to generateErrorPassThrough, and reports Error with null data otherwise.
 */
package com.selvorix.pos.exporters.seconddisplay.restful;

import android.util.Log;

import com.selvorix.base.base64.Base64;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.exporters.seconddisplay.structs.cDisplaySetup;
import com.selvorix.pos.exporters.seconddisplay.structs.cResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulDisplaySetup extends cRestfulBase {
    /**
     * Owned by the caller and modified in place by SetParams.
     */
    public cDisplaySetup setup;
    public cRestfulDisplaySetup(String server,cDisplaySetup setup){
        mRequestKind = RequestKind.POST;
        mSERVER = server;
        mSERVICE = "/setup";
        mSUFIX = "";
        this.setup = setup;

    }
    @Override
    public JSONObject SetParams() {
        Gson gson = GsonFactory.createGson();
        // textMain is replaced with its encoding, so it must be non-null, and a second run of the
        // same instance encodes it twice. cRestfulDisplayGetSetup decodes only once, so it would
        // then read back encoded text.
        setup.textMain = Base64.encode(setup.textMain.getBytes());
        String json = gson.toJson(this.setup,cDisplaySetup.class);

        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // On a parse failure SetParams returns null, and the server then receives a POST with
            // an empty body.
            e.printStackTrace();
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
