/*
 * Fetches the payment terminals registered to a store from the pay server and passes them to the
 * request callback as an array. The constructor puts the store id into the GET path, and setParams
 * sends no body. afterRun expects the response's "data" field to be a JSON array, which Gson turns
 * into cPayTerminal[]. A null response gives Error, and an invalid one goes to
 * generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful.pay;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.pay.cPayTerminal;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetStorePayTerminals extends cRestfulBase {

    public String storeId;

    public cRestfulGetStorePayTerminals(String storeId) {
        this.storeId = storeId;

        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";

        mTOKEN = getSessionToken();

        mRequestKind = RequestKind.GET;
        mSERVER = cCloudServices.getCloudFactoryPAYServer();
        // For storeId "S7" the path becomes "/pay/device/store/S7".
        mSERVICE = "/pay/device/store/"+this.storeId;

        mSUFFIX = "";
        mNoDocumentsFriendly = true;
        mReturnInMainThread = true;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response!=null) {
            try {
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }

                JSONObject jsonObject = new JSONObject(response.getResponse());
                // Unlike the enrollment lookup, "data" must be an array here; an object or a
                // missing field throws JSONException, which ends as Error with no payload.
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                Gson gson = new GsonBuilder().create();
                // An empty "data" array yields a zero-length array that is passed with Successful,
                // not treated as an Error.
                cPayTerminal[] objectList = gson.fromJson(jsonArray.toString(), cPayTerminal[].class);

                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,objectList);


            }
            catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG,e.toString());
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }
}
