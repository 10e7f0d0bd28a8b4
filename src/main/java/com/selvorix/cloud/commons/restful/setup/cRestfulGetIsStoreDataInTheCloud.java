/*
 * Asks the setup server with an authenticated GET whether a given store of a company has data in
 * the cloud. Both ids go in the path, and no body is sent. afterRun turns the response's "data"
 * object into cHasStoreData with a default Gson. When "data" is absent it passes an empty
 * cHasStoreData instead. Invalid responses go to generateErrorPassThrough, and null responses or
 * parse failures give Error.
 */
package com.selvorix.cloud.commons.restful.setup;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cHasStoreData;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetIsStoreDataInTheCloud extends cRestfulBase {

    public cRestfulGetIsStoreDataInTheCloud(String pCompanyId, String pStoreId) {
        mRequestKind=RequestKind.GET;
        this.companyId=pCompanyId;
        this.storeId=pStoreId;

        mTOKEN=getSessionToken();

        mSERVER = cCloudServices.getCloudSetupServer();
        // The ids are joined in order, company then store. ("C1", "S2") gives
        // "/sync/setup/hasValueStore/C1/S2".
        mSERVICE = "/sync/setup/hasValueStore/"+pCompanyId+"/"+pStoreId;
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
                    // Fails with JSONException, and so Error, when the body is not a JSON object
                    // or "data" is present but not an object. A missing or null "data" still
                    // counts as Successful and yields an empty cHasStoreData.
                    JSONObject oResponse = new JSONObject(pResponse.getResponse());

                    if (oResponse.isNull("data")==false) {
                        JSONObject jHasStoreData = oResponse.getJSONObject("data");
                        // The conversion uses a default GsonBuilder instance, not GsonFactory.
                        Gson gson = new GsonBuilder().create();
                        cHasStoreData theData =  gson.fromJson(jHasStoreData.toString(),cHasStoreData.class);
                        if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful, theData);
                    } else {
                        if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful, new cHasStoreData());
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
