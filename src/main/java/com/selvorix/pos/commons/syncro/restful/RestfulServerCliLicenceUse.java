/*
 * Sends a bodiless GET to /cli/usecli/ for a cliCode and licenceCode pair and reports the reply as
 * a SimpleResult through the registered callback. The constructor sets every request field once:
 * server from cCommon.URL, no token, and an apiKey header. beforeRun and setParams contribute
 * nothing, and afterRun chooses between Successful, Error and the base class's error pass-through.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerCliLicenceUse extends cRestfulBase {
    public String cliCode;
    public String licenceCode;

    public RestfulServerCliLicenceUse(String cliCode, String licenceCode) {
        this.mRequestKind = RequestKind.GET;
        this.cliCode=cliCode;
        this.licenceCode=licenceCode;
        this.mTOKEN = null;
        this.mSERVER = "http://" + cCommon.URL;
        // For example, cliCode "C1" and licenceCode "L9" produce /cli/usecli/C1/L9. A null
        // argument becomes the text "null" through string concatenation.
        this.mSERVICE = "/cli/usecli/" + this.cliCode+ "/"+this.licenceCode;
        this.mENCAPSULATE_DATA = false;
        this.mReturnInMainThread=true;
        // Each instance gets its own header map, so adding apiKey here never touches another
        // request's headers.
        this.mAdditionalHeaderParams=new HashMap();
        mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);
    }


    @Override
    public void beforeRun() {}

    @Override
    public JSONObject setParams()  {
        return null;
    }

    @Override
    public void afterRun(cHttpResponse httpResponse) {
        String data;
        if (httpResponse!=null) {
            try {
                if (httpResponse.isValid()) {
                    data = httpResponse.getResponse();
                    JSONObject jsonObject = new JSONObject(data);
                    GsonBuilder builder = new GsonBuilder();
                    Gson gsonRest = builder.create();
                    SimpleResult result = gsonRest.fromJson(jsonObject.toString(), SimpleResult.class);
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
                    }
                } else {
                    generateErrorPassThrough(httpResponse);
                }
            } catch (JSONException e) {
                // The exception is logged only when extended logging is on. The callback still
                // receives Error with a null result either way.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
}
