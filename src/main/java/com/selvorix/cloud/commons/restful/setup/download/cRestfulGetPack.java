/*
 * Requests a single pack by its code from the cloud setup server and turns the reply into a cPack
 * for the request callback. The constructor fills the base-class fields that drive the GET.
 * afterRun takes the HTTP response and reports Successful with a parsed or empty pack, or Error
 * with null.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cPack;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetPack extends cRestfulBase {

    public String packCode;

    public cRestfulGetPack(String packCode) {
        super();

        mRequestKind = RequestKind.GET;
        // Assigned before mSERVICE is built, because mSERVICE reads it: code "A1" gives
        // "/pack/A1".
        this.packCode = packCode;
        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE = "/pack/" + this.packCode;
        mReturnInMainThread = false;

    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse httpResponse) {
        if (httpResponse != null)
        {
            try {
                if (!httpResponse.isValid())
                {
                    generateErrorPassThrough(httpResponse);
                    return;
                } else {
                    JSONObject jsonResponse = new JSONObject(httpResponse.getResponse());
                    // isNull is true when "data" is missing or JSON null, and both cases take the
                    // else branch below.
                    if (!jsonResponse.isNull("data")) {
                        JSONObject jsonData = jsonResponse.getJSONObject("data");
                        Gson gson = new GsonBuilder().create();
                        cPack result = gson.fromJson(jsonData.toString(), cPack.class);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this,RequestResultStatus.Successful,result);
                    } else {
                        // An absent "data" still reports Successful, with an empty cPack rather
                        // than null.
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this,RequestResultStatus.Successful,new cPack());
                    }
                }
            } catch (JSONException exception) {
                // Reached for unparseable text or a "data" value that is not an object, and logged
                // only when extended logging is on.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG,exception.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }

    }

    @Override
    public JSONObject setParams() {
        // No JSON parameters are supplied; the pack code travels only in the path.
        return null;
    }
}
