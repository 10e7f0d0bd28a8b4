/*
 * Sends a GET to "/emitter/list" without a token and expects a JSON array body, which Gson maps to
 * a cEmitter array passed to onFinished as Succesful. A body that is not an array, or a null
 * response, reports Error with null, and a rejected HTTP status goes through
 * generateErrorPassThrough.
 */
package com.selvorix.pos.exporters.kds.v1.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;
import com.selvorix.pos.exporters.kds.v1.structs.cEmitter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulEmitterList extends cRestfulBase {

    public cRestfulEmitterList(){
        mRequestKind = RequestKind.GET;
        mSERVER = cKdsCommon.getServerAddress();
        mSERVICE = "/emitter/list";
        mSUFIX = "";
    }

    @Override
    public void AfterRun(cHttpResponse response) {
        if (response != null) {
            try {

                if (!response.isValid()) {

                    generateErrorPassThrough(response);
                    return;
                }

                // No Code field is checked, so any valid status with a parsable array counts as
                // success, including an empty array, which gives a zero-length cEmitter array.
                JSONArray jsonArray = new JSONArray(response.getResponse());
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();

                cEmitter[] cEmitterList = gson.fromJson(jsonArray.toString(), cEmitter[].class);

                if (mRequestCallback != null)
                    mRequestCallback.onFinished(RequestResultStatus.Succesful, cEmitterList);

            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(RequestResultStatus.Error, null);
            }
        }
        else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(RequestResultStatus.Error, null);
        }

    }

    @Override
    public void BeforeRun() {
        // A null token keeps cHttpRequest from adding an Authorization header.
        setTOKEN(null);
    }

    @Override
    public JSONObject SetParams() {
        return null;
    }
}
