/*
 * Hides the second display with a POST to "/hide" that has an empty body and carries no token.
 * AfterRun reports Succesful with the parsed cResponse only when the status is a success and the
 * JSON Code is 200. A failing status goes to generateErrorPassThrough, while a different Code, a
 * body that is not a JSON object, or a null response gives Error with null data.
 */
package com.selvorix.pos.exporters.seconddisplay.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.seconddisplay.structs.cResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulHideDisplay extends cRestfulBase {
    public cRestfulHideDisplay(String server){
        // This is a POST even without parameters: cHttpRequest still opens the output stream and
        // writes the empty string, so the request goes out with a zero-length body.
        mRequestKind = RequestKind.POST;
        mSERVER = server;
        mSERVICE = "/hide";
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
