/*
 * Sends a GET to "/next/emitter/{emitter}/department/{department}" without a token and turns the
 * reply into a cTurnoData. The reply is first mapped to cTurno; Code 200 with non-null Data gives
 * Succesful with Data mapped into cTurnoData, and Code 105 gives Error with the string "105".
 * Every other Code, a parse failure or a null response reports Error with null, and a rejected
 * HTTP status goes through generateErrorPassThrough.
 */
package com.selvorix.pos.exporters.kds.v1.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;
import com.selvorix.pos.exporters.kds.v1.structs.cTurno;
import com.selvorix.pos.exporters.kds.v1.structs.cTurnoData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulEmitterNext  extends cRestfulBase {

    public cRestfulEmitterNext(String emitter, String department){
        mRequestKind = RequestKind.GET;
        mSERVER = cKdsCommon.getServerAddress();
        // Both arguments go into the path unencoded, e.g. "E1" and "D2" give
        // "/next/emitter/E1/department/D2".
        mSERVICE = "/next/emitter/"+emitter+"/department/"+department;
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

                JSONObject jsonObject = new JSONObject(response.getResponse());
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();

                cTurno cTurno = gson.fromJson(jsonObject.toString(), cTurno.class);

                if (cTurno.Code != null && cTurno.Code == 200 && cTurno.Data != null) {
                    // Data is rebuilt as a JSONObject and serialized again so Gson can map it to
                    // cTurnoData.
                    cTurnoData cTurnoData = gson.fromJson(new JSONObject(cTurno.Data).toString(), cTurnoData.class);
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(RequestResultStatus.Succesful, cTurnoData);
                } else if (cTurno.Code == 105) {
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(RequestResultStatus.Error, "105");
                } else {
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(RequestResultStatus.Error, null);
                }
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
