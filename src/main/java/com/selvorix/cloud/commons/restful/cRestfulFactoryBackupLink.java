/*
 * Builds a GET on the storage server's /backup/link service with the backup id as the last path
 * segment, and turns the data object of the answer into a cDownloadFileLink. The class fills no
 * token itself, since beforeRun is empty. Every failure path written here hands the callback a
 * null payload.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cDownloadFileLink;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the storage server for a download link of one stored backup (by its id); success delivers a
 * cDownloadFileLink. The caller sets the token (and the reauthentication credentials when needed).
 */
public class cRestfulFactoryBackupLink extends cRestfulBase {
    /**
     * A copy of the id. The request path already carries it through mSUFFIX.
     */
    protected String mBackupId;

    public cRestfulFactoryBackupLink(String backupId) {
        super();

        mRequestKind = RequestKind.GET;
        mSERVER = cCloudServices.getCloudStorageServer();
        mSERVICE = "/backup/link";
        // A backupId of 42 gives the suffix /42. String concatenation turns a null id into /null.
        mSUFFIX = "/" + backupId;

        mBackupId = backupId;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        // The request sends no JSON parameters; the backup id travels in the path.
        return null;
    }

    @Override
    public void afterRun(cHttpResponse pResponse) {
        if (pResponse != null) {
            try {
                if (pResponse.isValid()) {
                    // getJSONObject throws when data is absent or is not an object. Such an answer
                    // therefore goes down the Error path instead of giving Successful with null.
                    JSONObject data = new JSONObject(pResponse.getResponse()).getJSONObject("data");
                    Gson gson = new GsonBuilder().create();
                    cDownloadFileLink link = gson.fromJson(data.toString(), cDownloadFileLink.class);
                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, link);
                } else generateErrorPassThrough(pResponse);
            } catch (JSONException ex) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, ex.toString());
                // This covers a body that is not JSON and a data value of the wrong type,
                // reporting both without detail.
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
}
