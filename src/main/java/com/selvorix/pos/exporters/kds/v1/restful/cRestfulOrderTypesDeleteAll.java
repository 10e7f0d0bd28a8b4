/*
 * Asks the KDS server to delete all order types through a GET to /order-type/deleteAll on the
 * configured address. It sends no parameters and no token. The constructor fills the inherited
 * request fields, and AfterRun turns the reply into one callback result. A parsed cResponse with
 * Code 200 is reported as Succesful. Any other code, a missing Code, a JSONException or a null
 * response is reported as Error with null.
 */
package com.selvorix.pos.exporters.kds.v1.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;
import com.selvorix.pos.exporters.kds.v1.structs.cResponse;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulOrderTypesDeleteAll extends cRestfulBase
{
    public cRestfulOrderTypesDeleteAll()
    {
        super();

        mRequestKind = RequestKind.GET;
        mSERVER = cKdsCommon.getServerAddress();
        mSERVICE = "/order-type/deleteAll";
        mSUFIX = "";
    }

    @Override
    public void BeforeRun() { setTOKEN(null); }
    @Override
    public JSONObject SetParams()
    {
        JSONObject response = null;

        // This GET sends no parameters.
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
                    // generateErrorPassThrough takes an invalid reply, and the early return stops
                    // it from reaching the parse step and the callbacks.
                    generateErrorPassThrough(poHttpResponse);
                    return;
                }
                // A reply that is not a JSON object throws JSONException here and is reported as
                // Error in the catch.
                poJsonResponse = new JSONObject(poHttpResponse.getResponse());
                cResponse poResponse = new GsonBuilder().create().fromJson(poJsonResponse.toString(), cResponse.class);
                // Code is null-checked before the unboxed comparison. For example, 200 yields
                // Succesful with the cResponse, while 500 or an absent Code yields Error.
                if (poResponse.Code != null && poResponse.Code == 200) {
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(RequestResultStatus.Succesful, poResponse);
                } else {
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(RequestResultStatus.Error, null);
                }
            } catch (JSONException ex){
                // Logging is conditional on extended logging; the Error callback is not.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, ex.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(RequestResultStatus.Error, null);
            }
        }
        else
        {
            // A null response object is reported as Error with null data.
            if (mRequestCallback != null)
                mRequestCallback.onFinished(RequestResultStatus.Error, null);
        }
    }
}
