/*
 * Fetches a store's out-of-stock list with an authenticated GET. The company and store ids go in
 * the path, and no body is sent. Valid responses have their "data" object converted to
 * cOutOfStock. A missing "data" gives an empty cOutOfStock, so a Successful result never carries
 * null. The constructor also sets two inherited error-suppression flags, which are applied outside
 * this class.
 */
package com.selvorix.cloud.commons.restful.setup;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cOutOfStock;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/* Obtiene la información de los artículos temporalmente fuera de stock para una tienda concreta   */
public class cRestfulGetOutOfStockProducts extends cRestfulBase {

    public cRestfulGetOutOfStockProducts(String pCompanyId, String pStoreId) {
        mRequestKind=RequestKind.GET;
        this.companyId=pCompanyId;
        this.storeId=pStoreId;

        mTOKEN=getSessionToken();

        mSERVER = cCloudServices.getCloudSetupServer();
        // ("C1", "S2") gives "/outofstock/store/C1/S2". The ids are inserted without any encoding.
        mSERVICE = "/outofstock/store/"+pCompanyId+"/"+pStoreId;

        mReturnInMainThread=true;
        // Among these setup requests, only this one and the out-of-stock check set both
        // suppression flags. The add-product request leaves them unset.
        mSUPPRESS_ERROR_100_113_ERROR_TO_GET=true;
        mSUPPRESS_ERROR_100_121_INFORMATION_DOES_NOT_EXISTS=true;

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
                        Gson gson = new GsonBuilder().create();
                        // Parsing uses a default Gson from GsonBuilder, not GsonFactory.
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

        return null;
    }

    public String companyId;
    public String storeId;
}
