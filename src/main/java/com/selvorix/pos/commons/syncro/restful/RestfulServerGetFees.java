/*
 * Retrieves the full fee list for the configured terminal with a GET carrying the apiKey header
 * and no body. afterRun expects a JSON array, maps it with Gson to Fee[], and passes it to
 * mRequestCallback as Successful. A null response or a non-array body is reported as Error with
 * null. A response rejected by isValid goes to generateErrorPassThrough.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.structs.Fee;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetFees extends cRestfulBase {
    /**
     * Initialized before the constructor body, so it is available when the path is composed.
     */
    public String terminal = fpConfigData.getTerminal();

    public RestfulServerGetFees() {
        super();

        mRequestKind = cRestfulBase.RequestKind.GET;
        mTOKEN = null;

        mSERVER = "http://" + cCommon.URL;

        // For "T1" the path is "/fee/T1", which is the same prefix the single-fee request extends
        // with a code.
        mSERVICE = "/fee/" + terminal;
        mENCAPSULATE_DATA = false;
        mReturnInMainThread = false;

        mAdditionalHeaderParams = new HashMap();
        mAdditionalHeaderParams.put("apiKey",cCommon.apiKey);
        READ_TIMEOUT = 15 * 1000;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        JSONObject oRet = null;

        return oRet;
    }

    @Override
    public void afterRun(cHttpResponse oData) {
        Fee[] oRes = null;

        if (oData != null) {
            try {
                if (!oData.isValid()) {
                    generateErrorPassThrough (oData);
                    return;
                }

                // An object body throws JSONException and is reported as Error; "[]" gives an
                // empty Fee[] that is reported as Successful.
                JSONArray jArray = new JSONArray(oData.getResponse());
                oRes = new GsonBuilder().create().fromJson(jArray.toString(), Fee[].class);

                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Successful, oRes);
            } catch (JSONException err) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, err.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
        }
    }
}
