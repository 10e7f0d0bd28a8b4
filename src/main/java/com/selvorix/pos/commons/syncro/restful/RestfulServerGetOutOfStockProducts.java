/*
 * Fetches the out-of-stock product list for the configured terminal and a chosen scope, returning
 * it to the request callback as OutOfStockProducts. The constructor stores the scope, then uses
 * getScopeName to turn it into the last path segment, so the same endpoint serves both the kiosk
 * and pos lists. afterRun parses the JSON object body with Gson and reports Successful with the
 * result. It reports Error with null when the response is null or the body cannot be parsed.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cOutOfStock;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.structs.OutOfStockProducts;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetOutOfStockProducts extends cRestfulBase {

    public String terminal;
    /**
     * This field is public, but changing it after construction does not change mSERVICE, which is
     * built once in the constructor.
     */
    public cOutOfStock.cOutOfStockScope scope;


    public RestfulServerGetOutOfStockProducts(cOutOfStock.cOutOfStockScope scope) {

        this.mRequestKind = RequestKind.GET;

        this.terminal = fpConfigData.getTerminal();
        // The scope has to be assigned before the next line calls getScopeName, which reads this
        // field to build the path.
        this.scope = scope;
        this.mTOKEN = null;
        this.mSERVER = "http://" + cCommon.URL;
        // With terminal "T1" and SCOPE_KIOSK the path is "/products/outofstock/products/T1/kiosk".
        // Any other scope gives "/products/outofstock/products/T1/pos".
        this.mSERVICE = "/products/outofstock/products/" + terminal + "/" + getScopeName();
        this.mENCAPSULATE_DATA = false;
        this.mReturnInMainThread = false;

        this.mAdditionalHeaderParams = new HashMap<String, String>();
        this.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);
    }

    @Override
    public void beforeRun() {}
    @Override
    public void afterRun(cHttpResponse response) {

        if ((response!=null)) {
            try {
                if (!response.isValid())
                    generateErrorPassThrough(response);
                else {

                    JSONObject reader = new JSONObject(response.getResponse());

                    Gson gson = new GsonBuilder().create();
                    OutOfStockProducts products = gson.fromJson(reader.toString(), OutOfStockProducts.class);

                    if (this.mRequestCallback != null)
                        this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, products);
                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (this.mRequestCallback != null)
                    this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (this.mRequestCallback != null)
                this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    // Path segment of the service URL for the requested scope
    public final String getScopeName() {
        // The scope must not be null, because a switch on a null enum throws NullPointerException,
        // which here would surface from the constructor.
        switch (this.scope) {
            case SCOPE_KIOSK -> {
                return "kiosk";
            }
            // Every scope constant other than SCOPE_KIOSK maps to "pos".
            default -> {
                return "pos";
            }
        }
    }

    @Override
    public JSONObject setParams() {
        return null;
    }


}
