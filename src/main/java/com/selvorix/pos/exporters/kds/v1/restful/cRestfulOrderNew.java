/*
 * Posts one order to the KDS server at /order/new and reports whether it was accepted. The order
 * given to the constructor is kept by reference and serialized only when SetParams runs. The body
 * is produced by GsonFactory's Gson and then wrapped as a JSONObject. AfterRun decodes the reply
 * as a cResponse and passes it on as Succesful when Code is 200. In all other handled cases it
 * reports Error with null.
 */
package com.selvorix.pos.exporters.kds.v1.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;
import com.selvorix.pos.exporters.kds.v1.structs.cOrder;
import com.selvorix.pos.exporters.kds.v1.structs.cResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulOrderNew extends cRestfulBase
{
    /**
     * The order is held by reference, so edits made before SetParams runs show up in the posted
     * body.
     */
    public cOrder order;

    public cRestfulOrderNew(cOrder poOrder)
    {
        super();

        mRequestKind = RequestKind.POST;
        mSERVER = cKdsCommon.getServerAddress();
        mSERVICE = "/order/new";
        mSUFIX = "";

        order = poOrder;
    }

    @Override
    public void BeforeRun() { setTOKEN(null); }
    @Override
    public JSONObject SetParams()
    {
        JSONObject response = null;

        // The request uses GsonFactory.createGson(), while AfterRun reads the reply with a default
        // GsonBuilder Gson, so factory settings affect only the outgoing JSON.
        Gson gson = GsonFactory.createGson();
        String json = gson.toJson(order, cOrder.class);
        // Reparsing turns the Gson text into the JSONObject that SetParams must return. A null
        // order serializes to the text null, which makes this throw, so the trace is printed and
        // null is returned.
        try {
            response = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
                    // An invalid reply is handed to generateErrorPassThrough, and the return skips
                    // the callback calls below.
                    generateErrorPassThrough(poHttpResponse);
                    return;
                }
                poJsonResponse = new JSONObject(poHttpResponse.getResponse());
                cResponse poResponse = new GsonBuilder().create().fromJson(poJsonResponse.toString(), cResponse.class);
                // Code 200 reports Succesful with the cResponse. A different code, such as 409, or
                // a missing Code reports Error. The null check guards the unboxing.
                if (poResponse.Code != null && poResponse.Code == 200) {
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(RequestResultStatus.Succesful, poResponse);
                } else {
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(RequestResultStatus.Error, null);
                }
            } catch (JSONException ex){
                // The exception is logged only under extended logging, but the Error callback
                // always follows.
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
