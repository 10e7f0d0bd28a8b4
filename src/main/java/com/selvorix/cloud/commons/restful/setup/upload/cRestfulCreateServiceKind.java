/*
 * Uploads a cServiceKind with a single file name as a form POST to "/service/upload" on the cloud
 * setup server. The constructor stores the file name under the key file, selects FORMPOST and sets
 * the token, server, route and Mode header. setParams supplies the service kind as a JSONObject,
 * and afterRun reports Successful or Error to the callback.
 */
package com.selvorix.cloud.commons.restful.setup.upload;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cServiceKind;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreateServiceKind extends cRestfulBase {
    public cServiceKind serviceKind;

    /**
     * FileName is stored without any check, so a null or empty name is passed on as given.
     */
    public cRestfulCreateServiceKind(cServiceKind serviceKind, String FileName) {

        this.serviceKind = serviceKind;
        mTOKEN = getSessionToken();
        // Only one entry, keyed file, goes into the map, unlike the product upload, which adds
        // kiosk and monitor entries as well.
        mFilename=new LinkedTreeMap<>();
        mFilename.put("file",FileName);
        // FORMPOST is chosen because a file name travels with the object, instead of the plain
        // POST used by the JSON-only creates.
        mRequestKind = RequestKind.FORMPOST;
        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE="/service/upload";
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
                // An invalid reply is handed to generateErrorPassThrough, and the method returns
                // before reporting success.
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }

                // The success callback carries no data from the reply.
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Successful, null);
                }
            } catch (Exception e) {
                // The Log.e line depends on extended logging; the Error callback below it does
                // not.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
                }
            }
        } else {
            // A null response yields Error when a callback exists, and nothing otherwise.
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }
    }


    @Override
    public JSONObject setParams() {
        Gson base = GsonFactory.createGson();
        // Serialized with the declared class cServiceKind.class through the factory Gson, then
        // re-parsed into org.json form.
        String returnValue = base.toJson(serviceKind, cServiceKind.class);
        try {
            return new JSONObject(returnValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // null is returned only when the JSON string fails to parse.
        return null;
    }
}
