/*
 * Fetches the current orders from the KDS server with a GET to /order/list and delivers them as a
 * cOrder array. The request fields are set in the constructor. No parameters or token are sent.
 * AfterRun requires a JSON array reply and reports any array it parses as Succesful, because the
 * reply has no Code to check. Parse failures and a null response are reported as Error.
 */
package com.selvorix.pos.exporters.kds.v1.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;
import com.selvorix.pos.exporters.kds.v1.structs.cOrder;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulOrderList extends cRestfulBase
{
    public cRestfulOrderList()
    {
        super();

        mRequestKind = RequestKind.GET;
        mSERVER = cKdsCommon.getServerAddress();
        mSERVICE = "/order/list";
        mSUFIX = "";
    }

    @Override
    public void BeforeRun() { setTOKEN(null); }
    @Override
    public JSONObject SetParams()
    {
        JSONObject response = null;

        // Null means the GET has no parameters.
        return response;
    }
    @Override
    public void AfterRun(cHttpResponse poHttpResponse)
    {
        JSONArray poJsonResponse=null;

        if (poHttpResponse!=null)
        {
            try{
                if (!poHttpResponse.isValid()) {
                    // An invalid reply is passed on to generateErrorPassThrough, and the return
                    // keeps the callbacks below from firing.
                    generateErrorPassThrough(poHttpResponse);
                    return;
                }
                // Only a top-level JSON array is accepted; any other reply throws JSONException
                // and becomes Error.
                poJsonResponse = new JSONArray(poHttpResponse.getResponse());
                // No status is checked: a reply of [] reaches the callback as Succesful with a
                // zero-length cOrder array.
                cOrder[] poResponse = new GsonBuilder().create().fromJson(poJsonResponse.toString(), cOrder[].class);
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(RequestResultStatus.Succesful, poResponse);
            } catch (JSONException ex){
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, ex.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(RequestResultStatus.Error, null);
            }
        }
        else
        {
            // A null response object gives Error with no data.
            if (mRequestCallback != null)
                mRequestCallback.onFinished(RequestResultStatus.Error, null);
        }
    }
}
