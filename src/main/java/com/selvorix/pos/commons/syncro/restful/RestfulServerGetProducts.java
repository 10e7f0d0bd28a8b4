/*
 * Fetches one page of products for this device's terminal and returns it as a Product array. The
 * page number comes from the constructor and the page size from the static PAGE_SIZE. afterRun
 * returns early after a success or an invalid response; a null result and a JSONException both
 * fall through to the single Error callback at the end.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.structs.Product;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetProducts extends cRestfulBase {

    public String page;
    public String terminal;
    /**
     * Read when each request is constructed, so changing it affects only requests built
     * afterwards.
     */
    public static int PAGE_SIZE = 200;

    public RestfulServerGetProducts(int pPage)
    {
        super();
        this.mRequestKind = RequestKind.GET;
        this.terminal = fpConfigData.getTerminal();
        this.page = String.valueOf(pPage);
        this.mTOKEN = null;
        this.mSERVER = "http://"+ cCommon.URL;
        // Page 3 on terminal "T1" gives "/products/T1/page/3/pagesize/200".
        this.mSERVICE = "/products/" + terminal + "/page/" + this.page + "/pagesize/" + PAGE_SIZE;
        this.mENCAPSULATE_DATA = false;
        this.mReturnInMainThread = false;
        this.mAdditionalHeaderParams = new HashMap<>();
        this.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);
        // The longest read timeout in this package, for transferring a full page of products.
        this.READ_TIMEOUT = 120000;
    }
    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse mResult) {
        try {
            if (mResult!=null) {
                if (!mResult.isValid()) {
                    generateErrorPassThrough(mResult);
                    // Returning here keeps the Error callback at the end from also firing.
                    return;
                } else {
                    JSONArray jRespuesta = new JSONArray(mResult.getResponse());
                    Gson gson = new GsonBuilder().create();
                    Product[] mData = gson.fromJson(jRespuesta.toString(), Product[].class);
                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, mData);
                    return;
                }
            }
        } catch (JSONException e) {
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
        }
        // Reached only when mResult is null or parsing threw JSONException.
        if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
    }

    @Override
    public JSONObject setParams() {
            return null;
    }
}
