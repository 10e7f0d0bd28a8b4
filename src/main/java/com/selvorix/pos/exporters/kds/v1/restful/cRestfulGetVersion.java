/*
 * Asks a KDS server for its /version with a GET that sends no body and no token. It uses the given
 * address, or the configured one when that argument is rejected. AfterRun routes invalid replies
 * to generateErrorPassThrough and parses valid ones into a cVersion. It reports Succesful with
 * that cVersion when Code is 200, and Error with null for any other code, a parse failure or a
 * null response.
 */
package com.selvorix.pos.exporters.kds.v1.restful;

import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;
import com.selvorix.pos.exporters.kds.v1.structs.cVersion;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetVersion extends cRestfulBase
{
    public cRestfulGetVersion(String psServerAddress)
    {
        super();

        mRequestKind = RequestKind.GET;
        // For example, passing a specific host queries that server, while a value rejected by
        // pBasics.isNotNullAndEmpty falls back to cKdsCommon.getServerAddress().
        if (pBasics.isNotNullAndEmpty(psServerAddress))
            mSERVER = psServerAddress;
        else
            mSERVER = cKdsCommon.getServerAddress();

        mSERVICE = "/version";
        mSUFIX = "";
    }

    @Override
    public void BeforeRun() { setTOKEN(null); }
    @Override
    public JSONObject SetParams()
    {
        JSONObject response = null;

        // No parameters are supplied for this GET.
        return response;
    }
    @Override
    public void AfterRun(cHttpResponse poHttpResponse)
    {
        JSONObject poJsonResponse=null;

        if (poHttpResponse!=null)
        {
            try{
                if (!poHttpResponse.isValid()) {
                    // The early return keeps an invalid reply from reaching the parse step or the
                    // callbacks below.
                    generateErrorPassThrough(poHttpResponse);
                    return;
                }
                // A reply that is not a JSON object throws JSONException here and is reported as
                // Error.
                poJsonResponse = new JSONObject(poHttpResponse.getResponse());
                cVersion poVersion = new GsonBuilder().create().fromJson(poJsonResponse.toString(), cVersion.class);
                // Null is checked before the unboxed comparison. Code 200 passes the cVersion as
                // Succesful, and any other value, or none, reports Error.
                if (poVersion.Code != null && poVersion.Code == 200) {
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(RequestResultStatus.Succesful, poVersion);
                } else {
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(RequestResultStatus.Error, null);
                }
            } catch (JSONException ex){
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, ex.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(RequestResultStatus.Error, null);
            }
        }
        else
        {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(RequestResultStatus.Error, null);
        }
    }
}
