/*
 * Fetches the stock record of one product for this device's terminal, choosing one of two path
 * variants from a boolean flag, and returns a ProductStock object. All request settings are fixed
 * in the constructor. afterRun reports Successful with the parsed object, or Error with null data
 * on a null result or a body that is not a JSON object.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.structs.ProductStock;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetProductStock extends cRestfulBase {

    public String terminal;
    public String productCode;
    /**
     * Selects the path segment: false gives "N", true gives "S".
     */
    public boolean stockFlag;

    public RestfulServerGetProductStock(boolean _stockFlag, String pProductCode)
    {
        super();
        this.mRequestKind = RequestKind.GET;
        this.terminal = fpConfigData.getTerminal();
        this.productCode = pProductCode;
        this.stockFlag = _stockFlag;
        this.mTOKEN = null;
        this.mSERVER = "http://"+ cCommon.URL;
        // Terminal "T1", code "A12" and flag true give "/products/stock/T1/S/A12"; with false the
        // segment is "N".
        if (this.stockFlag==false)
            this.mSERVICE = "/products/stock/" + terminal + "/N" + "/" + this.productCode;
        else
            this.mSERVICE = "/products/stock/" + terminal + "/S" + "/" + this.productCode;
        this.mENCAPSULATE_DATA = false;
        this.mReturnInMainThread = false;
        this.mAdditionalHeaderParams = new HashMap<>();
        // READ_TIMEOUT is not assigned here, unlike the other requests in this package, so it
        // keeps the value it has after super().
        this.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);
    }
    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse mResult) {
        JSONObject jRespuesta=null;
        if (mResult!=null) {
            try {
                if (!mResult.isValid()) {
                    // For an invalid response the callback is left to generateErrorPassThrough.
                    generateErrorPassThrough(mResult);
                } else {
                    // A non-object body throws JSONException and is reported as Error.
                    jRespuesta = new JSONObject(mResult.getResponse());
                    Gson gson = new GsonBuilder().create();
                    ProductStock mData = gson.fromJson(jRespuesta.toString(), ProductStock.class);
                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, mData);
                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            // A null result is reported as Error with null data.
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
            return null;
    }
}
