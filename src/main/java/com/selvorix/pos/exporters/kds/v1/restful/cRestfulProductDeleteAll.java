/*
 * Asks the kitchen display server to delete all products with a GET to /product/deleteAll, sending
 * no body. AfterRun parses the reply as a cResponse and reports Succesful with that response when
 * its Code is 200. A different or missing Code, a body that is not a JSON object, or a null
 * response all report Error with null. A response that fails isValid goes to
 * generateErrorPassThrough instead of the callback here.
 */
package com.selvorix.pos.exporters.kds.v1.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;
import com.selvorix.pos.exporters.kds.v1.structs.cResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulProductDeleteAll extends cRestfulBase {
    
    
    public cRestfulProductDeleteAll() {
        // The action is chosen by the path alone; there is no suffix and no body.
        mRequestKind = RequestKind.GET;
        mSERVER = cKdsCommon.getServerAddress();
        mSERVICE = "/product/deleteAll";
        mSUFIX = "";
    }

    @Override
    public void AfterRun(cHttpResponse response) {
        if (response != null) {
            try {
                if (response.isValid()==true) {
                    JSONObject jsonResponse = new JSONObject(response.getResponse());
    
                    Gson gson=new GsonBuilder().create();
                    cResponse kdsResponse = gson.fromJson(jsonResponse.toString(), cResponse.class);
                    
                    
    
                    // Only Code 200 counts as success. For example, Code 404 or a reply with no
                    // Code reports Error with null, and the parsed reply is dropped.
                    if (kdsResponse.Code != null && kdsResponse.Code == 200) {
                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(RequestResultStatus.Succesful,kdsResponse);
                        }
                    } else {
                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(RequestResultStatus.Error,null);
                        }
                    }
                } else {
                    generateErrorPassThrough(response);
                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(TAG, e.toString());
                }
                
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(RequestResultStatus.Error,null);
                }
            }
        } else {
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(RequestResultStatus.Error,null);
            }
        }
    }

    @Override
    public void BeforeRun() {
        setTOKEN(null);
    }

    @Override
    public JSONObject SetParams() {
                
        // There are no parameters: the request carries nothing beyond the path.
        return null;
    }

}
