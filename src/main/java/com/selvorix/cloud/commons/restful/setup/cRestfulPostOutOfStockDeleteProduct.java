/*
 * Asks the cloud setup server to remove one product from an out-of-stock list for a given company
 * and store. The constructor fixes the PUT verb, session token, server and service path. setParams
 * turns the three ids into the JSON request body, and afterRun turns the reply into a cOutOfStock
 * for the registered callback. Outcomes settled in afterRun reach the callback either as
 * Successful with an object or as Error with null, while invalid replies go to
 * generateErrorPassThrough instead.
 */
package com.selvorix.cloud.commons.restful.setup;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cOutOfStock;
import com.selvorix.cloud.commons.structs.setup.cOutOfStockPostProduct;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulPostOutOfStockDeleteProduct extends cRestfulBase {
    public String companyId;
    public String storeId;
    public String productCode;

    public cRestfulPostOutOfStockDeleteProduct(String companyId,String storeId,String productCode) {
        super();

        // The verb is PUT even though an item is removed, and the ids travel in the JSON body
        // built by setParams, not in the path.
        this.mRequestKind = RequestKind.PUT;

        this.companyId = companyId;
        this.storeId = storeId;
        this.productCode = productCode;

        // The token is read once here, so a session token that changes after construction is not
        // picked up by this instance.
        this.mTOKEN = this.getSessionToken();

        this.mSERVER = cCloudServices.getCloudSetupServer();

        this.mSERVICE = "/outofstock/remove";

        this.mReturnInMainThread = false;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse response)  {
        if (response != null) {
            try {
                if (!response.isValid()) {
                    this.generateErrorPassThrough(response);
                    return;
                }

                JSONObject jmain = new JSONObject(response.getResponse());

                // isNull is true both when data is absent and when it is JSON null; either way the
                // callback still gets Successful, with an empty cOutOfStock rather than null.
                if (!jmain.isNull("data")) {
                    JSONObject jitem = jmain.getJSONObject("data");

                    String auxItem = jitem.toString();
                    GsonBuilder builder;

                    // The reply is parsed with a default Gson, not the GsonFactory instance used
                    // for the request body, so settings that factory applies do not affect this
                    // parse.
                    builder = new GsonBuilder();
                    Gson gson = builder.create();
                    cOutOfStock res = gson.fromJson(auxItem, cOutOfStock.class);

                    if (this.mRequestCallback != null)
                        this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, res);
                } else {
                    if (this.mRequestCallback != null)
                        this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cOutOfStock());
                }

            } catch (JSONException jsEx) {
                // Reached when the body is not a JSON object or data is not an object; the
                // exception is logged only in extended-log mode, then reported as Error with a
                // null result.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, jsEx.toString());

                if (this.mRequestCallback != null)
                    this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (this.mRequestCallback != null)
                this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        Gson gson = GsonFactory.createGson();

        // The fields of cOutOfStockPostProduct, as serialized by the GsonFactory instance, become
        // the body keys, so changing that struct changes what is sent.
        com.selvorix.cloud.commons.structs.setup.cOutOfStockPostProduct params = new cOutOfStockPostProduct();
        params.idCompany = this.companyId;
        params.idStore = this.storeId;
        params.codeProduct = this.productCode;

        String result = gson.toJson(params,cOutOfStockPostProduct.class);

        try {

            // The Gson string is reparsed into a JSONObject; if that fails, the stack trace is
            // printed and null is returned as the parameters.
            return new JSONObject(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
