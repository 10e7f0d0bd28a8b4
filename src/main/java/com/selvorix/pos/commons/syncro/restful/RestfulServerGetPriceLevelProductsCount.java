/*
 * Asks the server for the price-level product count of the configured terminal with an HTTP GET
 * and returns the reply as a SimpleResult. It pairs with the paged product list, whose page size
 * is set separately in that class. The constructor fixes the terminal-based path, the apiKey
 * header and a 30000 read timeout. afterRun needs a JSON object body. It sends Successful with the
 * parsed result, sends Error with null when the response is missing or the body will not parse,
 * and hands invalid responses to the inherited error pass-through.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetPriceLevelProductsCount extends cRestfulBase {

    public String terminal;

    public RestfulServerGetPriceLevelProductsCount() {
        super();
        mRequestKind = RequestKind.GET;
        // Read once; the path built below does not follow later terminal changes.
        terminal = fpConfigData.getTerminal();

        mTOKEN = null;
        mSERVER = "http://" + cCommon.URL;

        // Example: terminal T1 gives /pricelevels/productscount/T1.
        mSERVICE = "/pricelevels/productscount/" + terminal;

        mENCAPSULATE_DATA = false;
        mReturnInMainThread = false;

        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);

        READ_TIMEOUT = 30000;
    }

    @Override
    public void beforeRun() {}

    @Override
    public void afterRun(cHttpResponse hResponse) {
        if (hResponse != null) {
            try {
                if (!hResponse.isValid()) {
                    generateErrorPassThrough(hResponse);
                } else {

                    // The reply must be a JSON object; a bare number or an array throws
                    // JSONException and ends in the Error callback.
                    JSONObject jsonResponse = new JSONObject(hResponse.getResponse());

                    Gson gson = new GsonBuilder().create();

                    SimpleResult result = gson.fromJson(jsonResponse.toString(), SimpleResult.class);

                    // The parsed SimpleResult is passed on as it is; nothing here checks its
                    // contents.
                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);

                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG,e.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error,null);
            }
        } else {
            // A missing response gets the same Error status and null data as a parse failure.
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error,null);
        }
    }

    @Override
    public JSONObject setParams() {
        return null;
    }
}
