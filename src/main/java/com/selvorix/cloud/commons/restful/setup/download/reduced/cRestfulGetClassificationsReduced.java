/*
 * Fetches one company's reduced classifications from the cloud setup server with a GET and hands
 * them to mRequestCallback as a cClassificationReduced array. The constructor fixes the request
 * kind, the session token, the server and the service path. Of setParams, beforeRun and afterRun,
 * only afterRun does any work. A valid reply always ends in Successful with a non-null array. A
 * null reply or a JSON error ends in Error with a null payload.
 */
package com.selvorix.cloud.commons.restful.setup.download.reduced;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.reduced.cClassificationReduced;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetClassificationsReduced extends cRestfulBase {

    public String company;

    public cRestfulGetClassificationsReduced(String company) {
        this.mRequestKind = RequestKind.GET;
        this.company = company;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // For company "42" the path becomes "/group/company/42"; a null company is concatenated as
        // the text "null".
        this.mSERVICE = "/group/company/" + this.company;
        this.mReturnInMainThread = false;
    }

    @Override
    public JSONObject setParams() {
        // A GET carries no body, so no parameters are supplied.
        return null;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse httpResponse) {

        if (httpResponse != null) {
            try {
                if (httpResponse.isValid()) {
                    JSONObject object = new JSONObject(httpResponse.getResponse());
                    // isNull is true both when "data" is absent and when it holds JSON null, and
                    // either case yields an empty array rather than an error.
                    if (!object.isNull("data")) {
                        final JSONArray data = object.getJSONArray("data");
                        Gson gson = new GsonBuilder().create();
                        cClassificationReduced[] details = gson.fromJson(data.toString(), cClassificationReduced[].class);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, details);
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cClassificationReduced[0]);
                    }
                } else {
                    generateErrorPassThrough(httpResponse);
                }
            } catch (JSONException e) {
                // Reached when the body is not a JSON object or when "data" is present but is not
                // an array.
                if ((psCommon.INSTANCE.isExtendedLog())&&(psCommon.INSTANCE.isExtendedLog())) Log.e(TAG, e.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
}
