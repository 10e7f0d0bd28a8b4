/*
 * Issues a GET to the storage server's /backup/store service for one store id and converts the
 * data array of the answer into a cBackupElement array. Nothing in the class sets a token, so the
 * caller must prepare the request before running it. Parse errors and a missing response both
 * reach the callback as Error with a null payload.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cBackupElement;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the backups stored for one store on the storage server; success delivers a cBackupElement
 * array. The caller sets the token (and the reauthentication credentials when needed).
 */
public class cRestfulFactoryBackupList extends cRestfulBase {
    /**
     * A copy of the id. The request path already carries it through mSUFFIX.
     */
    protected String mStoreId;

    public cRestfulFactoryBackupList(String storeId) {
        super();

        mRequestKind = RequestKind.GET;
        mSERVER = cCloudServices.getCloudStorageServer();
        mSERVICE = "/backup/store";
        // A storeId of 7 gives the suffix /7, which follows /backup/store.
        mSUFFIX = "/" + storeId;

        mStoreId = storeId;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        // There are no JSON parameters; the store id is in the path.
        return null;
    }

    @Override
    public void afterRun(cHttpResponse pResponse) {
        if (pResponse != null) {
            try {
                if (pResponse.isValid()) {
                    // getJSONArray requires data to be an array. If it is missing or is an object,
                    // JSONException is thrown and the result is Error. An empty array yields a
                    // zero-length cBackupElement array, not null.
                    JSONArray data = new JSONObject(pResponse.getResponse()).getJSONArray("data");
                    Gson gson = new GsonBuilder().create();
                    cBackupElement[] backups = gson.fromJson(data.toString(), cBackupElement[].class);
                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, backups);
                } else generateErrorPassThrough(pResponse);
            } catch (JSONException ex) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, ex.toString());
                // The Error payload is null here, so the caller cannot tell a parse failure from a
                // missing response.
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
}
