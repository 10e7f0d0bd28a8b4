/*
 * Asks the kitchen display server to reset production with a POST to /production/reset, sending no
 * body. AfterRun parses the reply as a cResponse but uses it only to check the Code. Code 200
 * reports Succesful and anything else reports Error, with null passed in both cases. A null
 * response or unparsable text also gives Error, while a response that fails isValid goes to
 * generateErrorPassThrough.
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

public class cRestfulProductionClear extends cRestfulBase {
    
    
    public cRestfulProductionClear() {
        // POST is used with no body; the path alone selects the reset.
        mRequestKind = RequestKind.POST;
        mSERVER = cKdsCommon.getServerAddress();
        mSERVICE = "/production/reset";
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
                    
                    // A missing Code is tested first so the comparison never unboxes null; for
                    // example, Code 400 reports Error.
                    if (kdsResponse.Code != null && kdsResponse.Code == 200) {
                        if (mRequestCallback != null) {
                            // Success passes null rather than the parsed cResponse, so callers
                            // learn the outcome only from the status.
                            mRequestCallback.onFinished(RequestResultStatus.Succesful,null);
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
                
        // Null means no parameters, so only the path is sent.
        return null;
    }

}
