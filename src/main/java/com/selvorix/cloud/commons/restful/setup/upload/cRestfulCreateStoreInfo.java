/*
 * Uploads a cStoreInfo with one file name as a form POST to "/infoStore/upload" on the cloud setup
 * server. The constructor puts the file name under the key file and sets FORMPOST, the token,
 * server, route and Mode header. setParams gives the store info as a JSONObject, and afterRun
 * sends a Successful or Error status to the callback.
 */
package com.selvorix.cloud.commons.restful.setup.upload;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cStoreInfo;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreateStoreInfo extends cRestfulBase {
    public cStoreInfo storeInfo;

    /**
     * FileName is stored as given, with no check for null or empty values.
     */
    public cRestfulCreateStoreInfo(cStoreInfo storeInfo,String FileName) {

        this.storeInfo = storeInfo;
        mTOKEN = getSessionToken();
        // A single map entry keyed file, inserted into Gson's insertion-ordered LinkedTreeMap.
        mFilename=new LinkedTreeMap<>();
        mFilename.put("file",FileName);
        // FORMPOST rather than POST, since the request has a file name attached.
        mRequestKind = RequestKind.FORMPOST;
        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE="/infoStore/upload";
        mReturnInMainThread=false;
        mAdditionalHeaderParams = new HashMap<String, String>();
        mAdditionalHeaderParams.put("Mode","Maintenance");
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(final cHttpResponse response) {
        if (response!=null) {
            try {
                // An invalid reply goes through generateErrorPassThrough, and the return skips the
                // success report.
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }

                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Successful, null);
                }
            } catch (Exception e) {
                // Unlike the other classes in this package, this catch always prints the stack
                // trace, whether or not extended logging is on.
                e.printStackTrace();
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
                // After logging, the failure is still reported as Error when a callback is set.
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
                }
            }
        } else {
            // A null response leads to the same Error status.
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }
    }


    @Override
    public JSONObject setParams() {
        Gson base = GsonFactory.createGson();
        // The store info is serialized with the shared Gson and then re-parsed into a JSONObject.
        String returnValue = base.toJson(storeInfo, cStoreInfo.class);
        try {
            return new JSONObject(returnValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException.
        return null;
    }
}
