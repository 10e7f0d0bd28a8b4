/*
 * Asks the setup server with an authenticated POST whether a store's out-of-stock list has changed
 * relative to a given out date. setParams sends company, store and out date in a cOutOfStockCheck
 * body. afterRun reduces the response's "data" object to just the changed value of a
 * cOutOfStockCheckResult, and that value is the callback's Successful result. Like the
 * out-of-stock GET, it sets both inherited suppression flags and returns in the main thread.
 */
package com.selvorix.cloud.commons.restful.setup;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cOutOfStockCheck;
import com.selvorix.cloud.commons.structs.setup.cOutOfStockCheckResult;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/* Comprueba si ha habido un cambio en los artículos fuera de stock desde la última descarga    */
public class cRestfulPostOutOfStockChanged extends cRestfulBase {

    /**
     * The three values are stored only for setParams. The path is fixed, so nothing identifying
     * the store is in the URL.
     */
    public cRestfulPostOutOfStockChanged(String pCompanyId, String pStoreId, String pOutDate) {
        mRequestKind=RequestKind.POST;
        this.companyId=pCompanyId;
        this.storeId=pStoreId;
        this.outDate=pOutDate;

        mTOKEN=getSessionToken();

        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE = "/outofstock/check";

        mSUPPRESS_ERROR_100_113_ERROR_TO_GET=true;
        mSUPPRESS_ERROR_100_121_INFORMATION_DOES_NOT_EXISTS=true;

        mReturnInMainThread=true;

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
                    // With a "data" object, the callback receives theData.changed rather than the
                    // whole result object. Without one, it receives false. A missing "data" is
                    // therefore indistinguishable to the caller from a reported "not changed".
                    JSONObject oResponse = new JSONObject(pResponse.getResponse());

                    if (oResponse.isNull("data")==false) {
                        JSONObject jOutOfStockChangeData = oResponse.getJSONObject("data");
                        Gson gson = new GsonBuilder().create();
                        cOutOfStockCheckResult theData =  gson.fromJson(jOutOfStockChangeData.toString(), cOutOfStockCheckResult.class);
                        if (psCommon.INSTANCE.isExtendedLog())  pResponse.getResponse();
                        if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful, theData.changed);
                    } else {
                        if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful, false);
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
        cOutOfStockCheck out = new cOutOfStockCheck();
        out.idCompany = companyId;
        out.idStore = storeId;
        out.outDate = outDate;

        String sparamsUnits = gson.toJson(out, cOutOfStockCheck.class);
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
    public String outDate;
}
