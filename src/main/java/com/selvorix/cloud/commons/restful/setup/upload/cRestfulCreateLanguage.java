/*
 * Uploads a language entry to the cloud setup server as a form post to "/language/upload", sending
 * a file under the form key "file". The constructor fixes every request setting, including a
 * "Mode: Maintenance" header. setParams turns the language into a JSON body, and afterRun reports
 * Successful, Error, or passes an invalid reply to generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful.setup.upload;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cLanguage;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreateLanguage extends cRestfulBase {
    public cLanguage language;

    /**
     * Each argument has its own use: the language becomes the JSON body in setParams, and the
     * filename becomes the "file" form entry.
     */
    public cRestfulCreateLanguage(cLanguage language, String filename) {
        this.language = language;
        mTOKEN = getSessionToken();

        mFilename = new LinkedTreeMap<String, String>();
        mFilename.put("file", filename);

        this.mRequestKind = RequestKind.FORMPOST;

        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE = "/language/upload";

        mReturnInMainThread = false;

        mAdditionalHeaderParams = new HashMap<String, String>();
        mAdditionalHeaderParams.put("Mode", "Maintenance");
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response != null) {
            try {
                // An invalid reply is handed to generateErrorPassThrough and the method returns.
                // This keeps the Successful callback below from also running for it.
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Successful, null);
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            // With no response at all there is nothing to inspect, so the caller gets Error with a
            // null payload.
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        String jsoTable = GsonFactory.createGson().toJson(language, cLanguage.class);

        JSONObject jso = null;
        try {
            jso = new JSONObject(jsoTable);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        // Null here means the serialized text could not be parsed as a JSON object.
        return jso;
    }
}
