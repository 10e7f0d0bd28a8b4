/*
 * Adds one product to a store's out-of-stock list with an authenticated PUT. The JSON body is
 * built from a cOutOfStockPostProduct holding company, store, product code, scopes and out date.
 * The constructor stores these values, setParams assembles them into the body, and afterRun
 * converts the response's "data" object to cOutOfStock. It passes that object, or an empty one
 * when "data" is absent, to the callback as a Successful result.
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/* Actualiza la información de los artículos temporalmente fuera de stock para una tienda concreta   */
public class cRestfulPostOutOfStockAddProduct extends cRestfulBase {

    /**
     * Only the reference to pScopes is stored. Changes the caller makes to that list before
     * setParams runs will appear in the body. pOutDate is kept as a string and is not parsed.
     */
    public cRestfulPostOutOfStockAddProduct(String pCompanyId, String pStoreId, String pCode, ArrayList<String> pScopes, String pOutDate) {
        mRequestKind=RequestKind.PUT;
        this.companyId=pCompanyId;
        this.storeId=pStoreId;
        this.productCode=pCode;
        this.scopes = pScopes;
        this.outDate=pOutDate;

        mTOKEN=getSessionToken();

        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE = "/outofstock/add";
        // This request sets no error-suppression flags, unlike the out-of-stock GET and check
        // requests. It also returns off the main thread.
        mReturnInMainThread=false;

    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse pResponse) {
        if (pResponse!=null) {
            try {
                if (!pResponse.isValid()) {
                    generateErrorPassThrough(pResponse);
                    return;
                } else {
                    JSONObject oResponse = new JSONObject(pResponse.getResponse());

                    if (oResponse.isNull("data")==false) {
                        JSONObject jOutOfStockData = oResponse.getJSONObject("data");
                        // Parsing the response uses a default Gson, while the request body below
                        // uses GsonFactory.
                        Gson gson = new GsonBuilder().create();
                        cOutOfStock theData =  gson.fromJson(jOutOfStockData.toString(),cOutOfStock.class);
                        if (psCommon.INSTANCE.isExtendedLog())  pResponse.getResponse();
                        if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful, theData);
                    } else {
                        if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful, new cOutOfStock());
                    }
                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog())  Log.e(TAG, e.toString());
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {

        Gson gson = GsonFactory.createGson();

        cOutOfStockPostProduct product = new cOutOfStockPostProduct();

        product.idCompany = companyId;
        product.idStore = storeId;
        product.codeProduct = productCode;
        product.scopes = scopes;
        product.outDate = outDate;

        String sparamsUnits = gson.toJson(product, cOutOfStockPostProduct.class);
        JSONObject jParams = null;
        try {
            psCommon.INSTANCE.isExtendedLog();
            jParams = new JSONObject(sparamsUnits);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jParams;
    }

    public String companyId;
    public String storeId;
    public String productCode;
    public ArrayList<String> scopes;
    public String outDate;

}
