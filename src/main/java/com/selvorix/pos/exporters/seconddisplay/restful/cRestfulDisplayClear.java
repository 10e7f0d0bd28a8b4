/*
 * Clears the second display with a GET to "/clear" that carries no body and no token. AfterRun
 * turns the reply into the callback result. A success status whose JSON body maps to a cResponse
 * with Code 200 is reported as Succesful with that object. A failing status goes to
 * generateErrorPassThrough. A JSON Code other than 200, a body that is not a JSON object, or a
 * null response gives Error with null data.
 */
package com.selvorix.pos.exporters.seconddisplay.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.seconddisplay.structs.cResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulDisplayClear extends cRestfulBase {

    public cRestfulDisplayClear(String server){
        mRequestKind = RequestKind.GET;
        mSERVER = server;
        mSERVICE = "/clear";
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
        cResponse responseObject = null;

        if (response!=null){
            try {
                if (response.isValid()){
                    JSONObject rootResponse = new JSONObject(response.getResponse());
                    Gson gson = new GsonBuilder().create();
                    responseObject = gson.fromJson(rootResponse.toString(), cResponse.class);

                    // The HTTP status and the Code field in the JSON body are checked separately,
                    // so a 201 reply whose body says Code 500 is still an Error.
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
