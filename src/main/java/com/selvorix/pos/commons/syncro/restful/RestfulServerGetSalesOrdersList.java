/*
 * Retrieves the sales order codes for the configured terminal over HTTP GET and passes them to the
 * request callback as a SaleOrderCode array. Construction sets the path, the header and a 30000
 * read timeout, and afterRun validates the response, parses the JSON array and reports Successful
 * or Error.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.structs.SaleOrderCode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetSalesOrdersList extends cRestfulBase {
    public String terminalId;

    public RestfulServerGetSalesOrdersList() {
        super();
        mRequestKind = RequestKind.GET;
        terminalId = fpConfigData.getTerminal();
        mTOKEN = null;
        mSERVER = "http://"+cCommon.URL;
        // The codelist segment sits between the resource and the terminal, so terminal T1 gives
        // /salesorders/codelist/T1.
        mSERVICE = "/salesorders/codelist/"+this.terminalId;
        mENCAPSULATE_DATA = false;
        mReturnInMainThread = false;
        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("apiKey",cCommon.apiKey);
        this.READ_TIMEOUT = 30000;
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void beforeRun() {
    }

    @Override
    public void afterRun(cHttpResponse response) {
        JSONArray json;
        if (response==null) {
            if (mRequestCallback!=null)
                mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            return;
        }
        try {
            if (!response.isValid()) {
                // A response that fails isValid is passed to the base class's error handling
                // rather than parsed.
                generateErrorPassThrough(response);
                return;
            }

            json = new JSONArray(response.getResponse());

            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            // An empty JSON array yields an empty SaleOrderCode array, which is still reported as
            // Successful.
            SaleOrderCode[] result = gson.fromJson(json.toString(), SaleOrderCode[].class);
            if (mRequestCallback!=null) {
                mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
            }
        } catch (JSONException e) {
            // Logging depends on the extended log flag, but the Error callback below runs either
            // way.
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG, e.toString());
            if (mRequestCallback!=null)
                mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }
}
