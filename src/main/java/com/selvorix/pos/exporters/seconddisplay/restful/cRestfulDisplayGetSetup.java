/*
 * Reads the display setup with a GET to "/setup" that carries no body and no token. On a success
 * status, the whole JSON body is mapped to cDisplaySetup and reported as Succesful without any
 * Code check. Other statuses go to generateErrorPassThrough, and a body that is not a JSON object
 * or a null response gives Error with null data.
 */
package com.selvorix.pos.exporters.seconddisplay.restful;

import android.util.Log;

import com.selvorix.base.base64.Base64;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.seconddisplay.structs.cDisplaySetup;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulDisplayGetSetup extends cRestfulBase {

    public cRestfulDisplayGetSetup(String server){
        mRequestKind = RequestKind.GET;
        mSERVER = server;
        mSERVICE = "/setup";
        mSUFIX = "";

    }

    @Override
    public JSONObject SetParams() {
        return null;
    }

    @Override
    public void BeforeRun() {
        setTOKEN(null);
    }

    @Override
    public void AfterRun(cHttpResponse response) {
        cDisplaySetup responseObject = null;

        if (response!=null){
            try {
                if (response.isValid()){
                    JSONObject rootResponse = new JSONObject(response.getResponse());
                    Gson gson = new GsonBuilder().create();
                    responseObject = gson.fromJson(rootResponse.toString(), cDisplaySetup.class);

                    // textMain arrives Base64-encoded and is decoded with the platform default
                    // charset. A missing value becomes "", so listeners never see null in this
                    // field.
                    if (responseObject.textMain!=null){
                        responseObject.textMain = new String(Base64.decode(responseObject.textMain));
                    }else{
                        responseObject.textMain = "";
                    }
                    if (mRequestCallback!=null){
                        mRequestCallback.onFinished(RequestResultStatus.Succesful, responseObject);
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
