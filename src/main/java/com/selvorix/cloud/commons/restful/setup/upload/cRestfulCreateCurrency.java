/*
 * Uploads a currency as a form POST to "/currency/upload". The form carries a file path under the
 * "file" key, and the request sends the "Mode: Maintenance" header. The currency object itself is
 * serialized to JSON in setParams. afterRun reduces the response to Successful or Error with no
 * data. Invalid replies go to generateErrorPassThrough, as in the other upload requests.
 */
package com.selvorix.cloud.commons.restful.setup.upload;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cCurrency;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreateCurrency extends cRestfulBase {

    public cCurrency currency;

    /**
     * filename is stored as given under "file"; nothing in this class checks it, so a null value
     * is put into the map unchanged.
     */
    public cRestfulCreateCurrency(cCurrency currency,String filename) {

        this.currency = currency;

        mTOKEN = getSessionToken();

        // LinkedTreeMap keeps insertion order, so form entries stay in the order they were added.
        mFilename = new LinkedTreeMap<>();
        mFilename.put("file",filename);

        // FORMPOST is used here instead of the plain POST of the classification and customer
        // requests, because a file entry travels with the data.
        mRequestKind = RequestKind.FORMPOST;
        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE = "/currency/upload";

        mReturnInMainThread = false;

        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("Mode","Maintenance");

    }

    @Override
    public void afterRun(cHttpResponse aResponse) {

        // A null response skips parsing and is reported as Error.
        if (aResponse != null) {

            try {

                if (aResponse.isValid()) {

                    if (mRequestCallback!=null)
                        mRequestCallback.onFinished(this,RequestResultStatus.Successful, null);

                } else {

                    generateErrorPassThrough(aResponse);

                }

            } catch (Exception _ex) {
                // Any exception, not only a JSON one, leads to an Error callback.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG,_ex.toString());

                if (mRequestCallback!=null)
                    mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }

        } else {
            if (mRequestCallback!=null)
                mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }

    }

    @Override
    public JSONObject setParams() {

        Gson gson = GsonFactory.createGson();
        // The currency is serialized with the GsonFactory setup, the same as the other upload
        // bodies.
        String jsonData = gson.toJson(this.currency,cCurrency.class);

        try {
            return new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null only after a JSONException; its stack trace is printed first.
        return null;
    }

    @Override
    public void beforeRun() {}

}
